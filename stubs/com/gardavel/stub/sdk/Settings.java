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
 * Reads the settings of the SDK stand-ins: the UTF-8 file stubs/com/gardavel/stub/sdk/sdk.properties
 * (relative to the working directory), or the file that the system property sdk.settings names,
 * with each key overridden by a system property of the same name. They are read at each use, so a
 * changed file or property takes effect at the next one.
 */
public final class Settings {
	private Settings() {
	}

	/** The settings now; a missing file leaves only the system properties. */
	public static Properties read() {
		Properties file = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(System.getProperty(
				"sdk.settings", "stubs/com/gardavel/stub/sdk/sdk.properties")), "UTF-8")) {
			file.load(in);
		} catch (IOException e) {
			// no file: only system properties
		}
		Properties settings = new Properties(file);
		settings.putAll(System.getProperties());
		return settings;
	}
}
