/*
 * Constant strings for every caption, button and message that the UI shows. Two of them are
 * String.format patterns.
 */
package main.support;

/**
 * The texts the user sees, in English.
 */
public class LanguageSupport {

	/**
	 * MainPanel also uses this as the title of the network warning dialog.
	 */
	public static final String SINGLETON_TITLE = "Open Wow Launcher";
	public static final String SINGLETON_MSG = "The launcher is already running.";
	public static final String NO_WOW_FILE_FOUND_MSG = "No game file found here: start the launcher from the game folder.";
	public static final String ERROR_FRAME_TITLE = "Error";
	public static final String ERROR_FRAME_MSG = "Something went wrong, the log tells more.";
	/**
	 * Every value label in MainPanel starts with this text and falls back to it for a null value.
	 * OWWebSite also returns it for a missing line or an unreadable page.
	 */
	public static final String UNKNOWN = "Unknown";
	// the line found in realmlist.wtf, then the expected realmlist
	public static final String REALMLIST_MSG = "Your realmlist is \"%s\" instead of \"%s\". Replace it?";
	public static final String WEB_SITE = "Web site";
	public static final String AUTHENTIFICATION_SERVER = "Authentication server";
	public static final String GAME_SERVER = "Game server";
	public static final String PLAYER_COUNT = "Players online";
	public static final String XP_RATE = "XP rate";
	public static final String HONNOR_RATE = "Honour rate";
	public static final String VERSION = "Server version";
	public static final String PLAYER_VERSION = "Your client version";
	public static final String LAUNCHER_VERSION = "Launcher version";
	/**
	 * The %s is the newer version. MainPanel uses this only when the reported version differs from
	 * OWLauncher.VERSION.
	 */
	public static final String NEW_LAUNCHER_VERSION_MSG = "%s is out, please update";
	public static final String NEWS = "News";
	public static final String TWITTER = "Tweet";
	public static final String NEXT_CHECK = "Next check in (seconds)";
	/**
	 * MainPanel shows this in a warning dialog when networkBlockingPort is called.
	 */
	public static final String NETWORK_BLOCKING_PORT_MSG = "Players are online but the game server can't be reached: a firewall may block its port.";
	public static final String PLAY = "Play";
	public static final String QUIT = "Quit";
	/**
	 * Texts of OWFrameBar's minimise and close buttons.
	 */
	public static final String MINIMIZE = "_";
	public static final String CLOSE = "X";
}
