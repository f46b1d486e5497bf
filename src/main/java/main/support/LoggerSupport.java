/*
 * Static helpers that send messages to one java.util.logging logger. debug logs at FINE, which the
 * default INFO console handler does not print.
 */
package main.support;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggerSupport {

	private static final Logger LOGGER = Logger.getLogger("OWLauncher");

	public static void info(String message) {
		LOGGER.info(message);
	}

	public static void debug(String message) {
		LOGGER.fine(message);
	}

	public static void error(String message, Throwable throwable) {
		LOGGER.log(Level.SEVERE, message, throwable);
	}
}
