/*
 * Sets NEOGEO_ANDROID_UUID and FLURRY_KEY before super.onCreate runs, and names leaderboards
 * "blazstar.<version>.<gameMode>": version 1 and mode 2 give "blazstar.1.2".
 */
package com.evsavex.neogeo.blazstar;

import android.os.Bundle;

import com.evsavex.neogeo.MenuActivity;

public class BlazingStarActivity extends MenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NEOGEO_ANDROID_UUID = "275a7683-ada1-4555-ad45-1c4b1f40f78a";
		FLURRY_KEY = "BLAZSTAR_FLURRY_KEY";
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getLeaderBoard(int version, int gameMode) {
		return "blazstar." + version + "." + gameMode;
	}
}
