package com.evsavex.c;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Grants access after a LICENSED response. The last response is kept, obfuscated, in the app's
 * preferences, so it outlives the process until resetPolicy clears it.
 */
public class APKExpansionPolicy implements Policy {
	private static final String PREFS_FILE = "com.evsavex.c.APKExpansionPolicy";
	private static final String PREF_LAST_RESPONSE = "lastResponse";

	private SharedPreferences mPreferences;
	private Obfuscator mObfuscator;
	private int mLastResponse;

	public APKExpansionPolicy(Context context, Obfuscator obfuscator, boolean unused) {
		mPreferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		mObfuscator = obfuscator;
		// RETRY stands when nothing is stored or the stored value does not validate, so access is
		// refused.
		mLastResponse = Policy.RETRY;
		try {
			String lastResponse = mObfuscator.unobfuscate(mPreferences.getString(PREF_LAST_RESPONSE, null), PREF_LAST_RESPONSE);
			if (lastResponse != null) {
				mLastResponse = Integer.parseInt(lastResponse);
			}
		} catch (ValidationException e) {
			// Data was tampered with or made elsewhere: keep the default.
		}
	}

	public void resetPolicy() {
		mLastResponse = Policy.RETRY;
		// This clears the whole preferences file, which holds only this policy's entry.
		mPreferences.edit().clear().commit();
	}

	public void processServerResponse(int response, ResponseData rawData) {
		mLastResponse = response;
		// Every response is stored, not only LICENSED, so a later refusal replaces an earlier
		// grant. commit writes before returning.
		mPreferences.edit().putString(PREF_LAST_RESPONSE, mObfuscator.obfuscate(Integer.toString(response), PREF_LAST_RESPONSE)).commit();
	}

	public boolean allowAccess() {
		return mLastResponse == Policy.LICENSED;
	}
}
