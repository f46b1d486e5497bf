/*
 * Callbacks through which OWModel hands each check's findings to its listeners. In OWModelTest,
 * the server-state toggles fire on the first check and then only when a state changes. The tweet
 * and news toggles fire only for an item the model has not handed out before.
 */
package main.core;

import java.util.EventListener;

import main.core.OWModel.ServerState;

/**
 * Hears what OWModel finds. The calls come on the model's thread.
 */
public interface OWListener extends EventListener {

	void refreshPlayerCount(int count);

	void webSiteServerStateToggle(ServerState state);

	void authentificationServerStateToggle(ServerState state);

	void gameServerStateToggle(ServerState state);

	void xpRate(String xpRate);

	void honnorRate(String honnorRate);

	void version(String version);

	void playerVersion(String playerVersion);

	void newLauncherVersion(String version);

	void twitterMessage(String message);

	/**
	 * MainPanel treats this like twitterMessage and also shows the message in a tray balloon.
	 */
	void twitterMessageToggle(String message);

	void newsMessage(OWNews news);

	void newsMessageToggle(OWNews news);

	void timeBeforeNextCheck(int seconds);

	void networkBlockingPort();
}
