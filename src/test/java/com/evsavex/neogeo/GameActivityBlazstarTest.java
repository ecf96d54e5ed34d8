/*
 * Runs the blazstar variant under BlazstarRunner: the menu starts a game, EndActivity(true)
 * finishes it, and the first log entry under the FlurryAgent tag must name BLAZSTAR_FLURRY_KEY.
 */
package com.evsavex.neogeo;

import static org.junit.Assert.*;

import com.evsavex.neogeo.blazstar.BlazingStarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(BlazstarRunner.class)
public class GameActivityBlazstarTest {

	@Test
	public void menu() {
		ActivityController<BlazingStarActivity> c = Robolectric.buildActivity(BlazingStarActivity.class).setup();
		MenuActivity.postLeaderboard(1000, 1, 2);
		// Reuses GameActivityTest.game to start the game from this menu.
		NeoGeoNativeActivity game = GameActivityTest.game(c.get()).get();
		NeoGeoNativeActivity.EndActivity(true);
		assertTrue(game.isFinishing());
		c.pause().stop();
		assertEquals("session started: BLAZSTAR_FLURRY_KEY", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
	}
}
