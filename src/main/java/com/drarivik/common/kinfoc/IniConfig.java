/*
 * Parses an INI-style file into a map from section name to Properties and answers typed lookups
 * against it. The constructor reads the file line by line through parseReader and parseLine, which
 * track the section being read in two transient fields. getInt builds on getString, falling back
 * to the caller's default when the section or key is absent.
 */
package com.drarivik.common.kinfoc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

public class IniConfig {

	protected HashMap<String, Properties> sections = new HashMap<String, Properties>();
	private transient Properties currentProperties;
	private transient String currentSection;

	public IniConfig(String filePath) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
		parseReader(reader);
		reader.close();
	}

	protected void parseReader(BufferedReader reader) throws IOException {
		while (true) {
			String line;
			line = reader.readLine();
			if (line == null) {
				break;
			}
			parseLine(line);
		}
	}

	protected void parseLine(String line) {
		line = line.trim();
		if (line.matches("\\[.*\\]")) {
			// For example, "[main]" sets currentSection to "main" and starts a fresh Properties. A
			// repeated section header therefore replaces the earlier entry once its first key is
			// read.
			currentSection = line.replaceFirst("\\[(.*)\\]", "$1");
			currentProperties = new Properties();
		} else if (line.matches(".*=.*")) {
			if (currentProperties != null) {
				// Splits at the first '=', so "a=b=c" gives name "a" and value "b=c". Spaces
				// around '=' are kept. Key lines before any section header are dropped because
				// currentProperties is still null.
				int i = line.indexOf('=');
				String name = line.substring(0, i);
				String value = line.substring(i + 1);
				currentProperties.setProperty(name, value);
				// Because the put happens only when a key is read, a section with no keys is never
				// stored.
				sections.put(currentSection, currentProperties);
			}
		}
	}

	/**
	 * A missing key or a value that is not an integer both give defaultValue.
	 */
	public int getInt(String section, String key, int defaultValue) {
		int result = defaultValue;
		// The default is passed in as text, so a missing key parses back to defaultValue.
		String value = getString(section, key, Integer.toString(defaultValue));
		try {
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getString(String section, String key, String defaultValue) {
		String result = defaultValue;
		Properties properties = sections.get(section);
		if (properties != null) {
			String value = properties.getProperty(key);
			if (value != null) {
				result = value;
			}
		}
		return result;
	}

}
