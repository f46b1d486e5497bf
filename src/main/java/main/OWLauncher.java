/*
 * Starts the desktop launcher. The static initializer sets the system look and feel on Windows,
 * claims a fixed local port so that a second copy shows a dialog and quits, and then creates the
 * shared properties manager and frame. main reads the start flags and, on Windows, requires a game
 * file in the working directory unless -debug was given. It then loads the properties file and
 * builds the window on the Swing event thread, while other classes read the public static fields
 * and call getLastVersion and the exit methods.
 */
package main;

import java.awt.BorderLayout;
import java.awt.SystemTray;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import main.core.OWModel;
import main.support.LanguageSupport;
import main.support.LoggerSupport;
import main.support.PropertiesManager;
import main.support.RessourcesSupport;
import main.ui.MainPanel;

public class OWLauncher {

	/**
	 * Kept open for the life of the process; while it holds the port, another instance's bind
	 * fails in the static block.
	 */
	public static ServerSocket SOCKET;
	public static final String SOURCEFORGE = "http://files.launcher-downloads.example/projects/launcher/files/";
	public static final PropertiesManager PROP;
	/**
	 * Cache filled by getLastVersion; null until its first call.
	 */
	public static String LAST_VERSION;
	public static final String VERSION = "0.22";
	public static final JFrame FRAME;
	public static boolean DEBUG = false;
	public static boolean MODEL_STOP = false;

	static {

		if (OWModel.OSNAME.WINDOWS.equals(OWModel.getOS())) {
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception e) {
				LoggerSupport.error(e.getMessage(), e);
			}
		}

		try {
			// exit() is called here before PROP and FRAME are assigned, which works because it
			// uses neither of them.
			SOCKET = new ServerSocket(35432);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, LanguageSupport.SINGLETON_MSG, LanguageSupport.SINGLETON_TITLE,
					JOptionPane.INFORMATION_MESSAGE);
			exit();
		}

		PROP = new PropertiesManager("./");
		FRAME = new JFrame();
	}

	public static void main(String[] args) {
		LoggerSupport.info("New start : " + new Date().toString());
		// Flags are parsed first because DEBUG decides whether the game directory check runs.
		decodeArgs(args);
		if (!DEBUG) {
			checkWowGameDirectory();
		}
		// Loaded before the UI is scheduled, so code run from the event thread sees the stored
		// options.
		PROP.load("OWLauncher.properties");

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				FRAME.setTitle("Open Wow Launcher  " + VERSION);
				FRAME.setIconImage(RessourcesSupport.APP_ICON);
				FRAME.setSize(800, 600);
				if (SystemTray.isSupported()) {
					FRAME.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				} else {
					FRAME.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				}
				FRAME.setLocationRelativeTo(null);
				FRAME.setLayout(new BorderLayout());
				FRAME.setResizable(false);
				// setUndecorated is only allowed before the frame is displayable, so it comes
				// before setVisible; OWFrameBar then stands in for the native title bar.
				if (System.getProperty("os.name").startsWith("Win")) {
					FRAME.setUndecorated(true);
					FRAME.add(new OWFrameBar(), BorderLayout.NORTH);
				}
				FRAME.add(new MainPanel(), BorderLayout.CENTER);
				FRAME.setVisible(true);
			}
		});

	}

	private static void decodeArgs(String[] args) {
		for (String arg : args) {
			if ("-debug".equals(arg)) {
				DEBUG = true;
			}
			if ("-modelstop".equals(arg)) {
				MODEL_STOP = true;
			}
			LoggerSupport.debug("Start argument found: " + arg);
		}
	}

	private static void checkWowGameDirectory() {
		if (!OWModel.OSNAME.WINDOWS.equals(OWModel.getOS())) {
			return;
		}
		File dir = new File(".");
		for (File f : dir.listFiles()) {
			// Any regular file whose lowercased name starts with wow passes, e.g. Wow.exe becomes
			// wow.exe and matches; directories are ignored.
			if (f.isFile() && f.getName().toLowerCase().startsWith("wow")) {
				return;
			}
		}
		JOptionPane.showMessageDialog(null, LanguageSupport.NO_WOW_FILE_FOUND_MSG, LanguageSupport.SINGLETON_TITLE,
				JOptionPane.INFORMATION_MESSAGE);
		exit();
	}

	public static void exit(int code) {
		JOptionPane.showMessageDialog(null, LanguageSupport.ERROR_FRAME_MSG, LanguageSupport.ERROR_FRAME_TITLE,
				JOptionPane.ERROR_MESSAGE);
		// Clears the isRunning preference before quitting; exit() does the same without showing
		// the error dialog.
		Preferences.userNodeForPackage(OWLauncher.class).putBoolean("isRunning", false);
		System.exit(code);
	}

	public static void exit() {
		Preferences pref = Preferences.userNodeForPackage(OWLauncher.class);
		pref.putBoolean("isRunning", false);
		System.exit(0);
	}

	public static String getLastVersion() {
		if (OWLauncher.LAST_VERSION != null) {
			return OWLauncher.LAST_VERSION;
		}

		try (BufferedReader br = new BufferedReader(new InputStreamReader(new URL(SOURCEFORGE).openStream()))) {
			String line = null;
			while ((line = br.readLine().trim()) != null) {
				if (line.contains("/OWLauncher.jar:  released on") && line.length() < 200) {
					break;
				}
			}
			// Takes the second slash-separated part: a line /0.23/OWLauncher.jar:  released on ...
			// splits into an empty string, 0.23 and the rest, giving 0.23.
			OWLauncher.LAST_VERSION = line.split("/")[1];

			if (OWLauncher.LAST_VERSION == null || OWLauncher.LAST_VERSION.length() == 0) {
				OWLauncher.LAST_VERSION = OWLauncher.VERSION;
			}
			return OWLauncher.LAST_VERSION;
		} catch (Exception e) {
			OWLauncher.LAST_VERSION = OWLauncher.VERSION;
			return OWLauncher.LAST_VERSION;
		}
	}

}
