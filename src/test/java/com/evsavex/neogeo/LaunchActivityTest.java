/*
 * Drives LaunchActivity under Robolectric with a faked storage card. start sets the card state and
 * free space, builds the activity and drains its background work; the tests then read its views,
 * the installed files, the next started activity and the latest alert dialog. The helpers are
 * package-wide so LaunchActivityBlazstarTest can reuse them.
 */
package com.evsavex.neogeo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.evsavex.neogeo.mslug3.MetalSlug3Activity;
import com.sun.net.httpserver.HttpServer;

import stubs.DownloadServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	/**
	 * Registers the external storage directory with 1<<20 total blocks and freeBlocks both free
	 * and available; passing 0 is how the tests reach the NO_SPACE error.
	 */
	static LaunchActivity start(boolean mounted, int freeBlocks) throws Exception {
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, freeBlocks, freeBlocks);
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).create().start().resume().get();
		drain();
		return launch;
	}

	// Waits for the installer's background work, then runs what it posted to the main thread.
	static void drain() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so this countdown fires only
		// after every task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File installed(LaunchActivity launch, String name) {
		// Mirrors the app-specific external folder, <card>/Android/data/<package>/files, where the
		// installed files are expected.
		return new File(Environment.getExternalStorageDirectory() + "/Android/data/" + launch.getPackageName() + "/files", name);
	}

	static Class<?> next(LaunchActivity launch) {
		// Each call consumes one started intent from Robolectric's queue; null means no activity
		// was started.
		Intent next = shadowOf(launch).getNextStartedActivity();
		return next == null ? null : shadowOf(next).getIntentClass();
	}

	static void assertError(LaunchActivity launch, int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(launch.getString(message), shadowOf(dialog).getMessage().toString());
		assertNull(next(launch));
		assertFalse(launch.isFinishing());
	}

	@Test
	public void mslug3InstallsThenStarts() throws Exception {
		LaunchActivity launch = start(true, 1 << 20);
		assertEquals(R.drawable.logomslug3, shadowOf(((ImageView) launch.findViewById(R.id.logoView)).getDrawable()).getCreatedFromResId());
		assertTrue(((TextView) launch.findViewById(R.id.txtPackageName)).getText().toString().contains("APK"));
		// In the finished state the progress text names the last package, APK, and the bar reads
		// 100.
		assertEquals(launch.getString(R.string.FINISHING_PACKAGE) + " : APK", ((TextView) launch.findViewById(R.id.txtProgress)).getText().toString());
		assertEquals(100, ((ProgressBar) launch.findViewById(R.id.progressBar1)).getProgress());
		assertTrue(installed(launch, "mslug3.txt").isFile());
		assertTrue(installed(launch, "resources/mslug3.txt").isFile());
		assertTrue(installed(launch, "record/.nomedia").isFile());
		assertEquals(MetalSlug3Activity.class, next(launch));
		assertTrue(launch.isFinishing());

		// The second launch finds the data already installed: the install layout's package text is
		// absent and the game starts straight away.
		launch = start(true, 1 << 20);
		assertNull(launch.findViewById(R.id.txtPackageName));
		assertEquals(MetalSlug3Activity.class, next(launch));
	}

	@Test
	public void storageErrorsStopTheStart() throws Exception {
		assertError(start(false, 1 << 20), R.string.UNMOUNT_MEDIA);
		LaunchActivity launch = start(true, 0);
		assertError(launch, R.string.NO_SPACE);
		launch.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(launch.isFinishing());
	}

	@Test
	public void downloadBuildErrorsAndPrompt() throws Exception {
		File root = Files.createTempDirectory("downloads").toFile();
		new File(root, "mslug3").mkdir();
		Files.write(new File(root, "mslug3/mslug3.zip").toPath(), "not a zip".getBytes());
		HttpServer server = DownloadServer.start(root);
		// With the standalone flag off, the server offers only mslug3/mslug3.zip, whose bytes are
		// not a zip, and the start is expected to end in DOWNLOAD_ERROR.
		LaunchActivity.STAND_ALONE_BUILD = false;
		try {
			assertError(start(true, 1 << 20), R.string.DOWNLOAD_ERROR);
			// Binds a free port and closes it, so the proxy now points at a port nothing listens
			// on and later downloads cannot connect.
			ServerSocket closed = new ServerSocket(0);
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			closed.close();

			((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
			// With wifi switched off just above, the launcher is expected to ask before
			// downloading. The negative button finishes it; the positive one tries the dead proxy
			// and gets NO_CONNECTION.
			LaunchActivity launch = start(true, 1 << 20);
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(launch.getString(R.string.DOWNLOAD_PROMPT), shadowOf(prompt).getMessage().toString());
			prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			drain();
			assertTrue(launch.isFinishing());

			launch = start(true, 1 << 20);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			drain();
			assertError(launch, R.string.NO_CONNECTION);
		} finally {
			server.stop(0);
			// STAND_ALONE_BUILD is static and outlives this test, so it is set back to true for
			// the other tests.
			LaunchActivity.STAND_ALONE_BUILD = true;
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
