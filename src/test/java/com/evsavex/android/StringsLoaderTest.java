/*
 * Checks that save_replay reads in English both for a Japanese device with an English default and
 * the reverse. The default Locale is restored in finally so later tests are unaffected.
 */
package com.evsavex.android;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class StringsLoaderTest {

	@Test
	public void deviceLanguageElseDefault() {
		Locale device = Locale.getDefault();
		try {
			Locale.setDefault(Locale.JAPANESE);
			assertEquals("Save a replay of this game?", new StringsLoader("en").getString("save_replay"));
			Locale.setDefault(Locale.ENGLISH);
			assertEquals("Save a replay of this game?", new StringsLoader("ja").getString("save_replay"));
		} finally {
			Locale.setDefault(device);
		}
	}
}
