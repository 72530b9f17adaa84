/*
 * Tests IniConfig reading an INI-style file from a temporary path: string and integer lookups by
 * section and key, with the supplied default returned for anything missing or unparsable.
 */
package com.drarivik.common.kinfoc;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class IniConfigTest {

	@Test
	public void readsSectionsAndFallsBackForMissingKeys() throws Exception {
		File f = File.createTempFile("ini", ".dat");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		// Covers a key before any section, a value that itself contains '=' and so must be split
		// only at the first '=', a comment line, and a non-numeric integer.
		w.write("orphan=1\n[server]\nhost=127.0.0.1\nurl=a=b\n# note\n[nums]\nport=8765\nbad=x\n");
		w.close();
		IniConfig c = new IniConfig(f.getPath());
		assertEquals("127.0.0.1", c.getString("server", "host", "d"));
		assertEquals("a=b", c.getString("server", "url", "d"));
		assertEquals(8765, c.getInt("nums", "port", 0));
		assertEquals(7, c.getInt("nums", "bad", 7));
		// a key of another section, one before any section, and a missing section
		assertEquals("d", c.getString("server", "port", "d"));
		assertEquals("d", c.getString(null, "orphan", "d"));
		assertEquals(0, c.getInt("missing", "port", 0));
	}
}
