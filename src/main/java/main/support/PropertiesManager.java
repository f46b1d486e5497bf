package main.support;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Settings read from a file of the given folder. Every getKey gives its default when the key is
 * missing or its value does not parse.
 */
public class PropertiesManager {

	private final String folder;
	private final Properties properties = new Properties();

	public PropertiesManager(String folder) {
		this.folder = folder;
	}

	/**
	 * A missing or unreadable file leaves every default.
	 */
	public void load(String file) {
		try (FileInputStream in = new FileInputStream(new File(this.folder, file))) {
			this.properties.load(in);
		} catch (Exception e) {
			LoggerSupport.info("No settings read, defaults apply: " + e.getMessage());
		}
	}

	public int getKey(String key, int defaultValue) {
		try {
			return Integer.parseInt(getKey(key, "").trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getKey(String key, boolean defaultValue) {
		String value = getKey(key, "").trim();
		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
			return Boolean.parseBoolean(value);
		}
		return defaultValue;
	}

	public String getKey(String key, String defaultValue) {
		return this.properties.getProperty(key, defaultValue);
	}
}
