package main.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import main.support.LanguageSupport;
import main.support.LoggerSupport;

/**
 * Reads the web site line by line, each value found by the marker its line starts with. The main
 * page is read once, by the first getter that needs it; the small status page on every
 * refreshLittleWebSite(). When the site can't be reached, texts are LanguageSupport.UNKNOWN, the
 * player count 0, news and realmlist null.
 */
public class OWWebSite {

	public static final String SITE = "http://www.game-portal.example/";
	public static final String STATUS_PAGE = "status.html";
	private static final String XP_RATE = "XP rate:";
	private static final String HONNOR_RATE = "Honour rate:";
	private static final String VERSION = "Version:";
	private static final String REALMLIST = "set realmlist";
	private static final String NEWS_TITLE = "News title:";
	private static final String NEWS_TEXT = "News text:";
	private static final String TWITTER = "Tweet:";
	private static final String PLAYERS = "Players:";
	private static final String[] MARKERS = { XP_RATE, HONNOR_RATE, VERSION, REALMLIST, NEWS_TITLE, NEWS_TEXT, TWITTER,
			PLAYERS };
	private Map<String, String> mainPage;
	private Map<String, String> statusPage;
	private String lastTwitterMessage;
	private OWNews lastNews;

	/**
	 * Maps each marker to the first line that starts with it, or gives null when the page can't be
	 * read.
	 */
	private Map<String, String> read(String page) {
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new URL(SITE + page).openStream(), "UTF-8"))) {
			Map<String, String> lines = new HashMap<String, String>();
			String line = null;
			while ((line = reader.readLine()) != null) {
				for (String marker : MARKERS) {
					if (line.startsWith(marker)) {
						lines.putIfAbsent(marker, line.trim());
					}
				}
			}
			return lines;
		} catch (Exception e) {
			LoggerSupport.error(e.getMessage(), e);
			return null;
		}
	}

	private Map<String, String> getMainPage() {
		if (this.mainPage == null) {
			this.mainPage = read("");
		}
		return this.mainPage;
	}

	/**
	 * The text after the marker, or null when the page or the line is missing.
	 */
	private String find(Map<String, String> page, String marker) {
		if (page == null || !page.containsKey(marker)) {
			return null;
		}
		return page.get(marker).substring(marker.length()).trim();
	}

	private String findText(String marker) {
		String text = find(getMainPage(), marker);
		return text == null ? LanguageSupport.UNKNOWN : text;
	}

	private OWNews findNews(Map<String, String> page) {
		String title = find(page, NEWS_TITLE);
		return title == null ? null : new OWNews(title, find(page, NEWS_TEXT));
	}

	public String getXPRate() {
		return findText(XP_RATE);
	}

	public String getHonnorRate() {
		return findText(HONNOR_RATE);
	}

	public String getVersion() {
		return findText(VERSION);
	}

	/**
	 * The whole expected first line of realmlist.wtf.
	 */
	public String getRealmlist() {
		Map<String, String> page = getMainPage();
		return page == null ? null : page.get(REALMLIST);
	}

	public OWNews getLastNews() {
		this.lastNews = findNews(getMainPage());
		return this.lastNews;
	}

	public String getTwitterMessage() {
		this.lastTwitterMessage = findText(TWITTER);
		return this.lastTwitterMessage;
	}

	public void refreshLittleWebSite() {
		this.statusPage = read(STATUS_PAGE);
	}

	public int getPlayerCount() {
		try {
			return Integer.parseInt(find(this.statusPage, PLAYERS));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The status page's tweet when it differs from the one last handed out, else null.
	 */
	public String getNewTwitterMessage() {
		String message = find(this.statusPage, TWITTER);
		if (message == null || message.equals(this.lastTwitterMessage)) {
			return null;
		}
		this.lastTwitterMessage = message;
		return message;
	}

	/**
	 * The status page's news when it differs from the one last handed out, else null.
	 */
	public OWNews getNewNewsMessage() {
		OWNews news = findNews(this.statusPage);
		if (news == null || news.equals(this.lastNews)) {
			return null;
		}
		this.lastNews = news;
		return news;
	}
}
