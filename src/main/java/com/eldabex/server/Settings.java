package com.eldabex.server;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads eldabex.properties from the class path; a system property of the same name overrides each value.
 */
public class Settings {

	private static final Properties properties = new Properties();

	static {
		try (InputStream in = Settings.class.getClassLoader().getResourceAsStream("eldabex.properties")) {
			if (in != null)
				properties.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read eldabex.properties", e);
		}
	}

	public static String get(String name) {
		return System.getProperty(name, properties.getProperty(name));
	}
}
