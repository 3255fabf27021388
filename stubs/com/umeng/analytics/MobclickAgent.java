// Plain stand-in of the Umeng online-config service: parameters from the properties file named by -Donline.config.
package com.umeng.analytics;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class MobclickAgent {
	private static volatile Properties sParams = new Properties();

	/** Reads the file named by the system property online.config; no property or no file: no parameters. */
	public static void updateOnlineConfig(Context context) {
		Properties p = new Properties();
		String file = System.getProperty("online.config");
		if (file != null) {
			try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				p.load(r);
			} catch (IOException e) {
				p.clear();
			}
		}
		sParams = p;
	}

	/** The parameter, or "" when there is none. */
	public static String getConfigParams(Context context, String key) {
		return sParams.getProperty(key, "");
	}
}
