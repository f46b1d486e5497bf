/*
 * Lays out a two-column grid of caption and value labels with the play button in the last row. It
 * subscribes to its own OWModel before starting it, so no early event is lost. Every callback goes
 * through show(), which builds the text on the calling thread and posts only the setText to the
 * Swing thread. The tweet and news toggles also raise a tray balloon when a tray icon exists. The
 * launcher-version callback compares the reported version with OWLauncher.VERSION to choose
 * between plain text and an update notice.
 */
package main.ui;

import java.awt.AWTException;
import java.awt.GridLayout;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import main.OWLauncher;
import main.core.OWListener;
import main.core.OWModel;
import main.core.OWModel.ServerState;
import main.core.OWNews;
import main.support.LanguageSupport;
import main.support.LoggerSupport;
import main.support.RessourcesSupport;

/**
 * The window's panel: it creates the model, starts it unless -modelstop was given, shows each of
 * its events in a label and plays on a click. Where the system has a tray, it puts the launcher's
 * icon there.
 */
public class MainPanel extends JPanel implements OWListener {

	/**
	 * Each panel creates and owns its own model, so building a second panel starts a second model.
	 */
	private final OWModel model = new OWModel();
	private final JLabel webSiteState = new JLabel();
	private final JLabel authentificationState = new JLabel();
	private final JLabel gameState = new JLabel();
	private final JLabel playerCount = new JLabel();
	private final JLabel xpRate = new JLabel();
	private final JLabel honnorRate = new JLabel();
	private final JLabel version = new JLabel();
	private final JLabel playerVersion = new JLabel();
	private final JLabel launcherVersion = new JLabel();
	private final JLabel news = new JLabel();
	private final JLabel twitter = new JLabel();
	private final JLabel nextCheck = new JLabel();
	/**
	 * Stays null when the system has no tray, and showTrayMessage then does nothing.
	 */
	private TrayIcon trayIcon;

	public MainPanel() {
		// Zero rows with two columns lets the grid grow one row per addRow. The play button, added
		// alone, takes the left cell of the last row.
		super(new GridLayout(0, 2));
		addRow(LanguageSupport.WEB_SITE, this.webSiteState);
		addRow(LanguageSupport.AUTHENTIFICATION_SERVER, this.authentificationState);
		addRow(LanguageSupport.GAME_SERVER, this.gameState);
		addRow(LanguageSupport.PLAYER_COUNT, this.playerCount);
		addRow(LanguageSupport.XP_RATE, this.xpRate);
		addRow(LanguageSupport.HONNOR_RATE, this.honnorRate);
		addRow(LanguageSupport.VERSION, this.version);
		addRow(LanguageSupport.PLAYER_VERSION, this.playerVersion);
		addRow(LanguageSupport.LAUNCHER_VERSION, this.launcherVersion);
		addRow(LanguageSupport.NEWS, this.news);
		addRow(LanguageSupport.TWITTER, this.twitter);
		addRow(LanguageSupport.NEXT_CHECK, this.nextCheck);
		JButton play = new JButton(LanguageSupport.PLAY);
		// The click runs doPlay on the Swing event thread.
		play.addActionListener(e -> this.model.doPlay());
		add(play);

		if (SystemTray.isSupported()) {
			addTrayIcon();
		}
		// Registration comes before start, so the first check's events reach the labels. With
		// MODEL_STOP set, every value keeps showing UNKNOWN.
		this.model.addOWListener(this);
		if (!OWLauncher.MODEL_STOP) {
			this.model.start();
		}
	}

	private void addRow(String caption, JLabel value) {
		// This placeholder stays until the model sends the first event for this row.
		value.setText(LanguageSupport.UNKNOWN);
		add(new JLabel(caption));
		add(value);
	}

	/**
	 * The icon's action and its first item show the window again, the second quits.
	 */
	private void addTrayIcon() {
		// One listener serves both the icon's own action and the first menu item, so they behave
		// the same.
		ActionListener open = e -> OWLauncher.FRAME.setVisible(true);
		PopupMenu menu = new PopupMenu();
		MenuItem openItem = new MenuItem(OWModel.OPEN_WOW);
		openItem.addActionListener(open);
		menu.add(openItem);
		MenuItem quitItem = new MenuItem(LanguageSupport.QUIT);
		quitItem.addActionListener(e -> OWLauncher.exit());
		menu.add(quitItem);
		this.trayIcon = new TrayIcon(RessourcesSupport.APP_ICON, OWModel.OPEN_WOW, menu);
		// Scales the icon image to whatever size the tray gives it.
		this.trayIcon.setImageAutoSize(true);
		this.trayIcon.addActionListener(open);
		try {
			SystemTray.getSystemTray().add(this.trayIcon);
		} catch (AWTException e) {
			LoggerSupport.error(e.getMessage(), e);
		}
	}

	/**
	 * Events come on the model's thread, so the label changes on the Swing thread. A null value
	 * shows as LanguageSupport.UNKNOWN.
	 */
	private void show(JLabel label, Object value) {
		// For example, a player count of 42 is turned into "42" here, and only the setText call
		// waits for the Swing thread.
		String text = value == null ? LanguageSupport.UNKNOWN : value.toString();
		SwingUtilities.invokeLater(() -> label.setText(text));
	}

	private void showTrayMessage(String message) {
		if (this.trayIcon != null) {
			// The balloon's caption is OWModel.OPEN_WOW, the same text as the icon's tooltip.
			this.trayIcon.displayMessage(OWModel.OPEN_WOW, message, TrayIcon.MessageType.INFO);
		}
	}

	@Override
	public void refreshPlayerCount(int count) {
		show(this.playerCount, count);
	}

	@Override
	public void webSiteServerStateToggle(ServerState state) {
		show(this.webSiteState, state);
	}

	@Override
	public void authentificationServerStateToggle(ServerState state) {
		show(this.authentificationState, state);
	}

	@Override
	public void gameServerStateToggle(ServerState state) {
		show(this.gameState, state);
	}

	@Override
	public void xpRate(String xpRate) {
		show(this.xpRate, xpRate);
	}

	@Override
	public void honnorRate(String honnorRate) {
		show(this.honnorRate, honnorRate);
	}

	@Override
	public void version(String version) {
		show(this.version, version);
	}

	@Override
	public void playerVersion(String playerVersion) {
		show(this.playerVersion, playerVersion);
	}

	@Override
	public void newLauncherVersion(String version) {
		// For example, if OWLauncher.VERSION is 0.22 and the model reports 0.23, the label reads
		// "0.23 is out, please update". An equal version is shown unchanged.
		show(this.launcherVersion, OWLauncher.VERSION.equals(version) ? version
				: String.format(LanguageSupport.NEW_LAUNCHER_VERSION_MSG, version));
	}

	@Override
	public void twitterMessage(String message) {
		show(this.twitter, message);
	}

	@Override
	public void twitterMessageToggle(String message) {
		// Goes through twitterMessage so the label changes the same way, then adds the balloon.
		twitterMessage(message);
		showTrayMessage(message);
	}

	@Override
	public void newsMessage(OWNews news) {
		// Title and text are joined with " - ", so ("Welcome", "The realm opens on Saturday.")
		// shows as "Welcome - The realm opens on Saturday.".
		show(this.news, news == null ? null : news.title() + " - " + news.text());
	}

	@Override
	public void newsMessageToggle(OWNews news) {
		newsMessage(news);
		// The balloon carries only the news title, while the label shows the full text.
		showTrayMessage(news.title());
	}

	@Override
	public void timeBeforeNextCheck(int seconds) {
		show(this.nextCheck, seconds);
	}

	@Override
	public void networkBlockingPort() {
		// The dialog is built on the Swing thread and centred over this panel.
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this, LanguageSupport.NETWORK_BLOCKING_PORT_MSG,
				LanguageSupport.SINGLETON_TITLE, JOptionPane.WARNING_MESSAGE));
	}
}
