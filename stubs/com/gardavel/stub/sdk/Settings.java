/*
 * Part of the stand-ins for the outside SDKs (AMap location and search, WeChat sign-in): their
 * settings. Not an SDK class.
 */
package com.gardavel.stub.sdk;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Reads a setting of the SDK stand-ins. A system property of the same name wins; otherwise the
 * value comes from the UTF-8 file stubs/com/gardavel/stub/sdk/sdk.properties (relative to the
 * working directory), or from the file that the system property sdk.settings names. The file is
 * read on every call, so a changed file or property takes effect at the next use.
 */
public final class Settings {
	static final String DEFAULT_FILE = "stubs/com/gardavel/stub/sdk/sdk.properties";

	private Settings() {
	}

	/** Returns the value, or null when neither a system property nor the file has the key. */
	public static String get(String key) {
		String value = System.getProperty(key);
		if (value != null) {
			return value;
		}
		Properties file = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(
				System.getProperty("sdk.settings", DEFAULT_FILE)), "UTF-8")) {
			file.load(in);
		} catch (IOException e) {
			return null;
		}
		return file.getProperty(key);
	}
}
