package com.evsavex.android;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Properties;

/**
 * The texts of the dialogs, from the table strings_<language>.properties beside this class: the
 * device's language first, else the default locale's.
 */
public class StringsLoader {

	private Properties strings = new Properties();

	public StringsLoader(String defaultLocale) {
		load(defaultLocale);
		// The device language loads second, so its keys override the default table. Keys it lacks
		// keep the default text.
		load(Locale.getDefault().getLanguage());
	}

	private void load(String locale) {
		InputStream in = StringsLoader.class.getResourceAsStream("strings_" + locale + ".properties");
		// A missing table is skipped. getString returns null for a key that no loaded table has.
		if (in == null)
			return;
		try {
			strings.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getString(String key) {
		return strings.getProperty(key);
	}
}
