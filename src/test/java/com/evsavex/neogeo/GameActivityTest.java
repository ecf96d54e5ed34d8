/*
 * Robolectric tests for the menu, the game screen, the SD card receiver and the dialog texts. The
 * shadows below replace native engine calls with entries in the static engine list, so tests
 * assert on what the engine would have been told. start() prepares mounted storage and a focused
 * menu before each test and clears the list, and game() starts a game from a menu.
 */
package com.evsavex.neogeo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.evsavex.neogeo.mslug3.MetalSlug3Activity;

import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stubs.ShadowNativeActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GameActivityTest.SDCardEngine.class, GameActivityTest.ReplayEngine.class })
public class GameActivityTest {

	// Shared by the shadow methods, including the static ones, and cleared by start() and inside
	// tests.
	static ArrayList<String> engine = new ArrayList<String>();
	ActivityController<MetalSlug3Activity> menu;

	@Implements(SDCardHandler.class)
	public static class SDCardEngine extends ShadowBroadcastReceiver {
		@Implementation
		protected static void nativeMount() { engine.add("mount"); }
		@Implementation
		protected static void nativeUnmount() { engine.add("unmount"); }
	}

	@Implements(NeoGeoNativeActivity.class)
	public static class ReplayEngine extends ShadowNativeActivity {
		@Implementation
		protected void saveReplay() { engine.add("saveReplay"); }
	}

	@Before
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// LaunchActivity.strings is static, so it is reset here before each LaunchActivity is
		// created.
		LaunchActivity.strings = null;
		Robolectric.buildActivity(LaunchActivity.class).create();
		menu = Robolectric.buildActivity(MetalSlug3Activity.class).setup().windowFocusChanged(true);
		// Cleared after setup, so only calls made during the test are recorded.
		engine.clear();
	}

	static ActivityController<NeoGeoNativeActivity> game(MenuActivity menu) {
		MenuActivity.startGame();
		// The looper is idled so the game start has happened before the next started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return Robolectric.buildActivity(NeoGeoNativeActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	@Test
	public void menu() {
		MenuActivity m = menu.get();
		assertSame(m.findViewById(R.id.game_gl_surfaceview), m.mGLView);
		assertTrue(m.findViewById(R.id.textField) instanceof Cocos2dxEditText);
		assertSame(m, ReflectionHelpers.getField(MultiplayerAndroid.Singleton(), "activity"));
		MenuActivity.postLeaderboard(1000, 1, 2);
		assertSame(game(m).get(), NeoGeoNativeActivity.instance);
		menu.pause().stop();
		assertEquals("session started: MSLUG3_FLURRY_KEY", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
		// The session ends once the menu has been paused and stopped.
		assertEquals("session ended", ShadowLog.getLogsForTag("FlurryAgent").get(1).msg);
	}

	@Test
	public void nativeScreen() {
		ActivityController<NeoGeoNativeActivity> c = game(menu.get());
		// Starting the game tells the engine once of the mounted card.
		assertEquals(Arrays.asList("mount"), engine);
		// The file: URI is needed because SDCardHandler's filter has the data scheme "file".
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();
		engine.clear();
		c.pause().resume();
		// After the unmount, pause and resume report the card as unmounted.
		assertEquals(Arrays.asList("unmount"), engine);
	}

	@Test
	public void replay() {
		// 0 stands for dismissing the dialog without pressing a button.
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, 0 }) {
			NeoGeoNativeActivity game = game(menu.get()).get();
			engine.clear();
			NeoGeoNativeActivity.EndActivity(true);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Save a replay of this game?", shadowOf(dialog).getMessage());
			assertEquals("Yes No", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + " " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
			if (button == 0)
				dialog.cancel();
			else
				dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(game.isFinishing());
			// Each way out of the dialog clears the static instance.
			assertNull(NeoGeoNativeActivity.instance);
			// Only the positive button saves a replay.
			assertEquals(button == AlertDialog.BUTTON_POSITIVE, engine.contains("saveReplay"));
		}
		NeoGeoNativeActivity game = game(menu.get()).get();
		// With false the game finishes too, and no dialog is answered here.
		NeoGeoNativeActivity.EndActivity(false);
		assertTrue(game.isFinishing());
	}

	@Test
	public void sdCard() {
		// The menu's private sdcard field is read by reflection.
		SDCardHandler sdcard = ReflectionHelpers.getField(menu.get(), "sdcard");
		assertTrue(sdcard.mounted);
		for (String action : new String[] { Intent.ACTION_MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_MOUNTED }) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("file:///sdcard")));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Intent.ACTION_MEDIA_MOUNTED.equals(action), sdcard.mounted);
		}
		// Each broadcast reaches the engine once, in order.
		assertEquals(Arrays.asList("unmount", "mount"), engine);
	}

	@Test
	public void texts() {
		// Each row holds the class, its title and texts joined by spaces, and then the ids of the
		// text views whose texts follow the title.
		Object[][] dialogs = {
			{ ConnectingActivity.class, "NeoGeo Connecting to the other player... Cancel", R.id.title_connecting, R.id.button_cancel },
			{ WaitDialog.class, "NeoGeo Waiting for the other player... Disconnect", R.id.title_wait, R.id.button_disconnect },
			{ DisconnectedDialog.class, "NeoGeo The other player has disconnected. Continue Menu", R.id.title_disconnected, R.id.button_continue, R.id.button_menu },
			{ DisconnectedAlert.class, "NeoGeo The other player has disconnected. Menu", R.id.title_disconnected, R.id.button_menu } };
		for (Object[] d : dialogs) {
			Activity a = Robolectric.buildActivity(((Class<?>) d[0]).asSubclass(Activity.class)).setup().get();
			String s = a.getTitle().toString();
			// Indexes 0 and 1 hold the class and the expected text, so the view ids start at 2.
			for (int i = 2; i < d.length; i++)
				s += " " + ((TextView) a.findViewById((Integer) d[i])).getText();
			assertEquals(d[1], s);
		}
	}
}
