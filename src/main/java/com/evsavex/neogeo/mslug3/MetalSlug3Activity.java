/*
 * Sets NEOGEO_ANDROID_UUID and FLURRY_KEY before super.onCreate runs, and names leaderboards
 * "mslug3.<version>.<gameMode>": version 1 and mode 2 give "mslug3.1.2".
 */
package com.evsavex.neogeo.mslug3;

import android.os.Bundle;

import com.evsavex.neogeo.MenuActivity;

public class MetalSlug3Activity extends MenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NEOGEO_ANDROID_UUID = "a4f85bf8-7a53-4e4e-9858-ac4cfa4b8995";
		FLURRY_KEY = "MSLUG3_FLURRY_KEY";
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getLeaderBoard(int version, int gameMode) {
		return "mslug3." + version + "." + gameMode;
	}
}
