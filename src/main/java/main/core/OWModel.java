/*
 * Tracks server status for the launcher and starts the game. run, which start launches on its own
 * thread, first sends listeners one-time values from OWWebSite, the local patch file and
 * OWLauncher.getLastVersion. It then ticks about once a second, reporting the countdown and, each
 * interval, probing the web site, authentication and game ports and passing on player counts and
 * new messages. Server state changes reach OWListener objects only when a value differs from the
 * previous check. doPlay, called separately, runs the realmlist and cache steps and then launches
 * the game or its launcher for the current OS.
 */
package main.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

import main.OWLauncher;
import main.support.LanguageSupport;
import main.support.LoggerSupport;

public class OWModel implements Runnable {

	public static enum OSNAME {
		WINDOWS, LINUX, MACOS, UNKNOWN
	}

	/**
	 * Matches on the lowercased os.name prefix: Windows 10 gives WINDOWS, Mac OS X gives MACOS,
	 * and a name such as SunOS falls to UNKNOWN.
	 */
	public static OSNAME getOS() {
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.startsWith("win")) {
			return OSNAME.WINDOWS;
		} else if (osName.startsWith("lin")) {
			return OSNAME.LINUX;
		} else if (osName.startsWith("mac")) {
			return OSNAME.MACOS;
		}
		return OSNAME.UNKNOWN;
	}

	/**
	 * getOWListeners returns a fresh array on each call, so listeners added while run is looping
	 * are picked up at the next notification.
	 */
	private final EventListenerList listeners = new EventListenerList();

	public static enum ServerState {
		UNKNOWN, ONLINE, OFFLINE
	}

	/**
	 * Keys looked up in OWLauncher.PROP for the user's settings.
	 */
	public static final String CHECK_TIME_OPTION = "checkTime";
	public static final String PLAY_ACTION_OPTION = "playAction";
	public static final String VERIFY_REALMLIST_OPTION = "verifyRealmlist";
	public static final String DELETE_CACHE_OPTION = "deleteCache";
	public static final String COMMAND_WOW_OPTION = "commandWow";
	public static final String COMMAND_LAUNCHER_OPTION = "commandLauncher";
	public static final String AUTHENTIFICATION_SERVER_OPTION = "authentificationServer";
	public static final String GAME_SERVER_OPTION = "gameServer";
	public static final String OPEN_WOW = "Open Wow";
	public static final int MIN_CHECK_TIME = 20;
	public static final int MAX_CHECK_TIME = 300;
	/**
	 * Number of consecutive checks that show players on the web site while the game port is
	 * unreachable before listeners are warned.
	 */
	public static final int NETWORK_BLOCKING_PORT_MAX = 10;
	private OWWebSite webSite;
	private int checkTime;
	private int timeCount;
	private ServerState webSiteServerState = ServerState.UNKNOWN;
	private ServerState authentificationServerState = ServerState.UNKNOWN;
	private ServerState gameServerState = ServerState.UNKNOWN;
	/**
	 * Previous values of the three states, compared with the new ones so listeners only hear about
	 * changes.
	 */
	private ServerState webSiteServerLastState = ServerState.UNKNOWN;
	private ServerState authentificationServerLastState = ServerState.UNKNOWN;
	private ServerState gameServerLastState = ServerState.UNKNOWN;
	private String playerVersion;
	private int networkPortBlocking = 0;

	public OWModel() {
		this.webSite = new OWWebSite();
		// The stored interval goes through setCheckTime, so an out-of-range value is clamped.
		setCheckTime(OWLauncher.PROP.getKey(OWModel.CHECK_TIME_OPTION, MIN_CHECK_TIME));
		// Starting the count at checkTime makes the first loop pass in run check the servers at
		// once instead of waiting a full interval.
		this.timeCount = this.checkTime;
	}

	public void start() {
		new Thread(this).start();
	}

	private void setPlayerCount(int count) {
		for (OWListener listener : getOWListeners()) {
			listener.refreshPlayerCount(count);
		}
	}

	public void addOWListener(OWListener l) {
		this.listeners.add(OWListener.class, l);
	}

	public OWListener[] getOWListeners() {
		return this.listeners.getListeners(OWListener.class);
	}

	private ServerState connectTo(String host, int port) {
		try (Socket socket = new Socket()) {
			// Binding to null picks an ephemeral local address and port; the connect then gives up
			// after 1000 ms.
			socket.bind(null);
			socket.connect(new InetSocketAddress(InetAddress.getByName(host), port), 1000);
			return ServerState.ONLINE;
		} catch (Exception e) {
			return ServerState.OFFLINE;
		}
	}

	public String getPlayerVersion() {
		// Cached once found; a read failure is not cached, so the file is read again on the next
		// call.
		if (this.playerVersion != null) {
			return this.playerVersion;
		}

		BufferedReader reader;
		String line;
		String file = null;
		if (OWLauncher.DEBUG) {
			file = "D:\\Program Files (x86)\\World of Warcraft\\Patch.html";
		} else {
			file = "Patch.html";
		}

		try {
			reader = new BufferedReader(new FileReader(file));
			line = null;
			while ((line = reader.readLine()) != null) {
				// Only the first matching line is used, with its leading text and closing tags
				// removed; if no line matches, playerVersion stays null and null is returned.
				if (line.startsWith("<p><b>World of Warcraft Client Patch")) {
					this.playerVersion = line.replace("<p><b>World of Warcraft Client Patch ", "").replace("</b></p>",
							"");
					break;
				}
			}
			reader.close();
			return this.playerVersion;

		} catch (Exception e) {
			return LanguageSupport.UNKNOWN;
		}
	}

	public int getCheckTime() {
		return this.checkTime;
	}

	public void setCheckTime(int checkTime) {
		// Clamps to MIN_CHECK_TIME..MAX_CHECK_TIME seconds: 5 becomes 20 and 1000 becomes 300.
		if (checkTime < MIN_CHECK_TIME) {
			checkTime = MIN_CHECK_TIME;
		}
		if (checkTime > MAX_CHECK_TIME) {
			checkTime = MAX_CHECK_TIME;
		}
		this.checkTime = checkTime;
	}

	private ServerState isWebSiteWorking() {
		URL url;
		BufferedReader reader;
		try {
			url = new URL(OWWebSite.SITE);
			// Only opening the stream is tested; nothing is read before it is closed.
			reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
			reader.close();
			return ServerState.ONLINE;
		} catch (Exception e) {
			return ServerState.OFFLINE;
		}
	}

	private void setWebSiteServerState(ServerState portState, ServerState siteState) {
		// The site counts as ONLINE only when both the port probe and the HTTP request succeed; a
		// mismatch becomes OFFLINE.
		if (!portState.equals(siteState)) {
			portState = ServerState.OFFLINE;
		}

		this.webSiteServerLastState = this.webSiteServerState;
		this.webSiteServerState = portState;
		// The first check after start always notifies, because the previous state is UNKNOWN and
		// the probes only return ONLINE or OFFLINE.
		if (!this.webSiteServerState.equals(this.webSiteServerLastState)) {

			for (OWListener listener : getOWListeners()) {
				listener.webSiteServerStateToggle(this.webSiteServerState);
			}
		}
	}

	private void setAuthentificationServerState(ServerState state) {
		this.authentificationServerLastState = this.authentificationServerState;
		this.authentificationServerState = state;
		if (!this.authentificationServerState.equals(this.authentificationServerLastState)) {

			for (OWListener listener : getOWListeners()) {
				listener.authentificationServerStateToggle(this.authentificationServerState);
			}
		}
	}

	private void setGameServerState(ServerState state) {
		this.gameServerLastState = this.gameServerState;
		this.gameServerState = state;
		if (!this.gameServerState.equals(this.gameServerLastState)) {

			for (OWListener listener : getOWListeners()) {
				listener.gameServerStateToggle(this.gameServerState);
			}
		}
	}

	public OWWebSite getWebSite() {
		return this.webSite;
	}

	@Override
	public void run() {

		String xpRate = getWebSite().getXPRate();
		for (OWListener listener : getOWListeners()) {
			listener.xpRate(xpRate);
		}
		String honnorRate = getWebSite().getHonnorRate();
		for (OWListener listener : getOWListeners()) {
			listener.honnorRate(honnorRate);
		}
		String version = getWebSite().getVersion();
		for (OWListener listener : getOWListeners()) {
			listener.version(version);
		}
		String playerVersion = getPlayerVersion();
		for (OWListener listener : getOWListeners()) {
			listener.playerVersion(playerVersion);
		}
		String lastVersion = OWLauncher.getLastVersion();
		for (OWListener listener : getOWListeners()) {
			listener.newLauncherVersion(lastVersion);
		}
		OWNews news = getWebSite().getLastNews();
		for (OWListener listener : getOWListeners()) {
			listener.newsMessage(news);
		}
		String twitter = getWebSite().getTwitterMessage();
		for (OWListener listener : getOWListeners()) {
			listener.twitterMessage(twitter);
		}

		for (;;) {

			// Between checks the count rises by one per tick: with checkTime 20, listeners see 19
			// down to 0, the tick after that runs the check, and timeCount then resets to 0.
			if (this.timeCount < this.checkTime) {
				this.timeCount++;
				for (OWListener listener : getOWListeners()) {
					listener.timeBeforeNextCheck(this.checkTime - this.timeCount);
				}
			} else {
				// The web site and the authentication server share one host.
				String authentificationServer = OWLauncher.PROP.getKey(OWModel.AUTHENTIFICATION_SERVER_OPTION,
						"203.0.113.10");
				setWebSiteServerState(connectTo(authentificationServer, 80), isWebSiteWorking());
				setAuthentificationServerState(connectTo(authentificationServer, 3724));
				setGameServerState(connectTo(OWLauncher.PROP.getKey(OWModel.GAME_SERVER_OPTION, "203.0.113.20"), 8085));

				// Refreshed before the player count and new-message queries of the same check.
				getWebSite().refreshLittleWebSite();
				int playerCount = webSite.getPlayerCount();
				setPlayerCount(playerCount);
				// Counts consecutive checks where players are reported but the game port is
				// OFFLINE; any other result resets the run, and reaching NETWORK_BLOCKING_PORT_MAX
				// fires networkBlockingPort once and restarts the count.
				if (playerCount > 0 && gameServerState.equals(ServerState.OFFLINE)) {
					this.networkPortBlocking++;
				} else {
					this.networkPortBlocking = 0;
				}

				if (this.networkPortBlocking >= NETWORK_BLOCKING_PORT_MAX) {
					this.networkPortBlocking = 0;
					for (OWListener listener : getOWListeners()) {
						listener.networkBlockingPort();
					}
				}

				String newTwitter = getWebSite().getNewTwitterMessage();
				// Null means nothing new, so listeners are only told about new messages.
				if (newTwitter != null) {
					for (OWListener listener : getOWListeners()) {
						listener.twitterMessageToggle(newTwitter);
					}
				}

				OWNews newNews = getWebSite().getNewNewsMessage();
				if (newNews != null) {
					for (OWListener listener : getOWListeners()) {
						listener.newsMessageToggle(newNews);
					}
				}

				this.timeCount = 0;
			}
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				LoggerSupport.error(e.getMessage(), e);
			}
		}

	}

	public void doPlay() {
		String[] cmd = null;
		// 0 starts the game client and 1 its launcher; any other value, like an UNKNOWN OS,
		// returns without running anything.
		int action = OWLauncher.PROP.getKey(OWModel.PLAY_ACTION_OPTION, 0);

		switch (action) {
		case 0:
			switch (OWModel.getOS()) {
			case WINDOWS:
				if (OWLauncher.DEBUG) {
					cmd = new String[] { "D:\\Program Files (x86)\\World of Warcraft_WOLTK\\Wow.exe" };
				} else {
					cmd = new String[] { "Wow.exe" };
				}
				break;
			case LINUX:
				// the configured command line holds the program and its arguments
				cmd = OWLauncher.PROP.getKey(OWModel.COMMAND_WOW_OPTION, "wine Wow.exe -opengl").split(" ");
				break;
			case MACOS:
				cmd = new String[] { "open", "World of Warcraft.app" };
				break;
			case UNKNOWN:
				return;
			}
			break;
		case 1:
			switch (OWModel.getOS()) {
			case WINDOWS:
				if (OWLauncher.DEBUG) {
					cmd = new String[] { "D:\\Program Files (x86)\\World of Warcraft_WOLTK\\Launcher.exe" };
				} else {
					cmd = new String[] { "Launcher.exe" };
				}
				break;
			case LINUX:
				// Split on single spaces, so wine Launcher.exe -opengl becomes three arguments,
				// and a path containing a space would become two.
				cmd = OWLauncher.PROP.getKey(OWModel.COMMAND_LAUNCHER_OPTION, "wine Launcher.exe -opengl").split(" ");
				break;
			case MACOS:
				cmd = new String[] { "open", "Launcher.app" };
				break;
			case UNKNOWN:
				return;
			}
			break;
		default:
			return;
		}

		// Runs before exec so the realmlist and cache are settled before the client starts; its
		// confirm dialog blocks the caller until answered.
		specialActions();
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, LanguageSupport.ERROR_FRAME_MSG, LanguageSupport.ERROR_FRAME_TITLE,
					JOptionPane.ERROR_MESSAGE);
			LoggerSupport.error(e.getMessage(), e);
		}
	}

	private void specialActions() {
		/* VERIFY REALMLIST */
		try {
			// The realmlist and cache steps have separate try blocks, so a failure in one does not
			// skip the other.
			if (OWLauncher.PROP.getKey(OWModel.VERIFY_REALMLIST_OPTION, true) && getWebSite().getRealmlist() != null) {
				File dir = null;
				if (OWLauncher.DEBUG) {
					dir = new File("D:\\Program Files (x86)\\World of Warcraft_WOLTK\\Data\\");
				} else {
					dir = new File("Data/");
				}

				File realmfile = null;
				if ((realmfile = this.findRealmlistFile(dir)) != null) {
					BufferedReader reader = new BufferedReader(new FileReader(realmfile));
					String line = reader.readLine();
					reader.close();

					// Only the first line of the file is compared; an empty file gives null and
					// also prompts, and on yes the whole file is replaced by the single realmlist
					// value.
					if (line == null || !line.equals(getWebSite().getRealmlist())) {
						int result = JOptionPane.showConfirmDialog(null,
								String.format(LanguageSupport.REALMLIST_MSG, line, getWebSite().getRealmlist()),
								LanguageSupport.SINGLETON_TITLE, JOptionPane.YES_NO_OPTION);
						if (result == JOptionPane.YES_OPTION) {
							BufferedWriter writer = new BufferedWriter(new FileWriter(realmfile));
							writer.write(getWebSite().getRealmlist());
							writer.close();
						}
					}
				}
			}
		} catch (Exception e) {
			LoggerSupport.error(e.getMessage(), e);
		}

		try {
			/* DELETE CACHE */
			if (OWLauncher.PROP.getKey(OWModel.DELETE_CACHE_OPTION, true)) {
				File dir = null;
				if (OWLauncher.DEBUG) {
					dir = new File("D:\\Program Files (x86)\\World of Warcraft_WOLTK\\Cache\\WDB\\");
				} else {
					dir = new File("Cache/WDB/");
				}

				// Deletes .wdb files exactly one level below the WDB folder; files directly in it
				// or deeper are left alone, and delete results are ignored. A missing folder makes
				// listFiles return null, and the resulting exception is logged.
				for (File f : dir.listFiles()) {
					if (f.isDirectory()) {
						for (File temp : f.listFiles()) {
							if (temp.isFile()) {
								if (temp.getName().endsWith(".wdb")) {
									temp.delete();
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LoggerSupport.error(e.getMessage(), e);
		}
	}

	private File findRealmlistFile(File dir) {
		// Searches only the immediate subdirectories of dir and returns the first realmlist.wtf
		// met in listFiles order; an exception from a missing dir reaches the caller's catch.
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				for (File temp : f.listFiles()) {
					if (temp.isFile()) {
						if (temp.getName().equals("realmlist.wtf")) {
							return temp;
						}
					}
				}
			}
		}
		return null;
	}

}
