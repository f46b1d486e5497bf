/*
 * Model checks run in the game folder copy. A child JVM runs StubServer on ports 80 and 3724,
 * started once per JVM by startStubServer and shared with LauncherTest. Events are caught by a
 * dynamic proxy that records each callback's latest argument under the method's name. The run test
 * edits the served site files between two checks to see which callbacks fire, then restores them.
 * The other tests reach connectTo by reflection, exercise the check-time clamp, and check doPlay's
 * cache cleanup and game start.
 */
package main.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import com.sun.management.UnixOperatingSystemMXBean;

import main.OWLauncher;
import main.core.OWModel.ServerState;

/**
 * Runs in a copy of the sample game folder stubs/, against its stand-in servers.
 */
public class OWModelTest {

	/**
	 * Static so one server process serves every test class in this JVM. The shutdown hook destroys
	 * it when the JVM exits.
	 */
	private static Process stubServer;

	/**
	 * Starts the stand-in servers with the game server left out, and reads the folder's settings.
	 */
	public static synchronized void startStubServer() throws Exception {
		if (stubServer == null) {
			// Running java on a .java file starts the single source file directly. inheritIO sends
			// its output to the test console.
			stubServer = new ProcessBuilder("java", "StubServer.java", "3724", "80").inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread(stubServer::destroy));
			// Settings are read once, together with the first start.
			OWLauncher.PROP.load("OWLauncher.properties");
		}
		// Runs on every call, because the process may still be binding port 80. A connection that
		// succeeds means the HTTP server is accepting.
		await(() -> {
			try (Socket socket = new Socket("127.0.0.1", 80)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 600 polls 100 ms apart, about 60 seconds. The assertion evaluates the condition
		// once more, so a timeout fails the test.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void runHandsTheSiteDataAndOnlyWhatChangedToListeners() throws Exception {
		startStubServer();
		Map<String, Object> events = new ConcurrentHashMap<String, Object>();
		OWModel model = new OWModel();
		// The shortest period keeps the wait for the second check short.
		model.setCheckTime(OWModel.MIN_CHECK_TIME);
		// One handler answers every OWListener method. It stores the first argument, or "" for the
		// argument-less networkBlockingPort, so each key holds only the latest value. The map is
		// concurrent because the model's thread writes while the test thread reads.
		model.addOWListener((OWListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { OWListener.class },
				(proxy, method, args) -> events.put(method.getName(), args == null ? "" : args[0])));
		model.start();
		// a tick after a check
		BooleanSupplier checked = () -> Integer.valueOf(19).equals(events.get("timeBeforeNextCheck"));
		await(checked);
		assertEquals("x3", events.get("xpRate"));
		assertEquals("x2", events.get("honnorRate"));
		assertEquals("3.3.5a", events.get("version"));
		assertEquals("3.3.5", events.get("playerVersion"));
		assertEquals("0.23", events.get("newLauncherVersion"));
		assertEquals(new OWNews("Welcome", "The realm opens on Saturday."), events.get("newsMessage"));
		assertEquals("Tonight, double XP.", events.get("twitterMessage"));
		assertEquals(ServerState.ONLINE, events.get("webSiteServerStateToggle"));
		assertEquals(ServerState.ONLINE, events.get("authentificationServerStateToggle"));
		// StubServer opens no game port here, so the game server reads OFFLINE.
		assertEquals(ServerState.OFFLINE, events.get("gameServerStateToggle"));
		assertEquals(42, events.get("refreshPlayerCount"));
		// the status page repeats the main page's tweet and news
		assertFalse(events.containsKey("twitterMessageToggle") || events.containsKey("newsMessageToggle"));

		// a new status page, and the main page gone while port 80 still answers
		Path site = Path.of("site");
		// The original page is kept so the finally block can restore it for later tests and runs.
		String status = Files.readString(site.resolve("status.html"));
		Files.writeString(site.resolve("status.html"), "Players: 7\nNews title: Patch\nNews text: Down.\nTweet: Bye.\n");
		// With index.html moved, the main page gets a 404 while port 80 still accepts, so only the
		// web site state changes.
		Files.move(site.resolve("index.html"), site.resolve("index.old"));
		// After clearing, checked becomes true again only when the countdown next reaches 19,
		// after another check.
		events.clear();
		try {
			await(checked);
		} finally {
			Files.move(site.resolve("index.old"), site.resolve("index.html"));
			Files.writeString(site.resolve("status.html"), status);
		}
		assertEquals(7, events.get("refreshPlayerCount"));
		assertEquals("Bye.", events.get("twitterMessageToggle"));
		assertEquals(new OWNews("Patch", "Down."), events.get("newsMessageToggle"));
		assertEquals(ServerState.OFFLINE, events.get("webSiteServerStateToggle"));
		// These states did not change, so their toggles must not fire.
		assertFalse(events.containsKey("authentificationServerStateToggle") || events.containsKey("gameServerStateToggle"));
		// new only once
		assertNull(model.getWebSite().getNewTwitterMessage());
		assertNull(model.getWebSite().getNewNewsMessage());
	}

	@Test
	void aServerNameThatDoesNotResolveLeavesNoSocketOpen() throws Exception {
		Method connectTo = OWModel.class.getDeclaredMethod("connectTo", String.class, int.class);
		connectTo.setAccessible(true);
		// The cast works only on JVMs that provide the Unix bean, so this test needs a Unix-like
		// system.
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long open = os.getOpenFileDescriptorCount();
		for (int i = 0; i < 20; i++) {
			// The .invalid top-level domain never resolves, so each call fails at name lookup.
			// Twenty tries would show a leaked socket per call.
			assertEquals(ServerState.OFFLINE, connectTo.invoke(new OWModel(), "game.no-such-host.invalid", 8085));
		}
		// other checks of the running models may hold a few sockets for a moment
		assertTrue(os.getOpenFileDescriptorCount() - open < 10);
	}

	@Test
	void checkTimeIsClampedTo20To300() {
		OWModel model = new OWModel();
		// 5 is raised to the minimum of 20, and 1000 below is cut to the maximum of 300.
		model.setCheckTime(5);
		assertEquals(20, model.getCheckTime());
		model.setCheckTime(1000);
		assertEquals(300, model.getCheckTime());
	}

	@Test
	void playCleansTheCacheAndStartsTheGame() throws Exception {
		startStubServer();
		Path realmlist = Path.of("Data", "enUS", "realmlist.wtf");
		Path wdb = Path.of("Cache", "WDB", "enUS", "creature.wdb");
		// Expected to survive because it sits directly in WDB, while the file in the enUS
		// subfolder must be deleted.
		Path kept = Path.of("Cache", "WDB", "top.wdb");
		Files.createDirectories(realmlist.getParent());
		Files.createDirectories(wdb.getParent());
		// already the portal's realmlist, so that no dialog opens
		Files.writeString(realmlist, "set realmlist logon.game-portal.example");
		Files.writeString(wdb, "");
		Files.writeString(kept, "");
		// Removed so the wait below sees only this run's output.
		Files.deleteIfExists(Path.of("started.log"));
		new OWModel().doPlay();
		assertFalse(Files.exists(wdb));
		assertTrue(Files.exists(kept));
		// The game starts asynchronously, so the test waits until the log has content.
		await(() -> new File("started.log").length() > 0);
		// The log must hold the launched command line with the -opengl flag, as one line.
		assertEquals("Wow.exe -opengl\n", Files.readString(Path.of("started.log")));
	}
}
