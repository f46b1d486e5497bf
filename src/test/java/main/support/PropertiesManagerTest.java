/*
 * Checks PropertiesManager's fallbacks with a settings file written to a JUnit temporary folder.
 */
package main.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertiesManagerTest {

	@Test
	void getKeyGivesTheDefaultWhenTheKeyIsMissingOrDoesNotParse(@TempDir Path folder) throws Exception {
		Files.writeString(folder.resolve("a.properties"), "count=12\nbadCount=twelve\nflag=false\nbadFlag=maybe\n");
		PropertiesManager properties = new PropertiesManager(folder.toString());
		properties.load("a.properties");
		// A missing second file is only logged, so the values loaded before stay.
		properties.load("missing.properties");
		assertEquals(12, properties.getKey("count", 3));
		// "twelve" fails Integer.parseInt, so the default 3 comes back.
		assertEquals(3, properties.getKey("badCount", 3));
		assertEquals(3, properties.getKey("missing", 3));
		assertFalse(properties.getKey("flag", true));
		// "maybe" is neither true nor false, so the default true is returned rather than
		// Boolean.parseBoolean's false.
		assertTrue(properties.getKey("badFlag", true));
		assertEquals("x", properties.getKey("missing", "x"));
	}
}
