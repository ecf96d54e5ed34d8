/*
 * Runs the launcher twice in one test with the card mounted and 1<<20 free blocks. Each run prints
 * the text changes of the two progress views, the bar's final value, a sorted list of the
 * installed files and the activity the launcher hands over to. The second run meets the data the
 * first one installed.
 */
package com.evsavex.neogeo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the app as a device would: the host mounts the storage card with free space, LaunchActivity
 * installs the game data and hands over to the game activity. Not part of the test run; the
 * README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void mslug3() throws Exception {
		start();
		start();
	}

	static void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		System.out.println("== LaunchActivity");
		ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).create().start().resume();
		LaunchActivity launch = controller.get();
		// Either view may be absent, as on a run that finds the data already installed, hence the
		// null check.
		for (int id : new int[] { R.id.txtPackageName, R.id.txtProgress }) {
			TextView text = launch.findViewById(id);
			if (text != null)
				text.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					public void afterTextChanged(Editable s) { System.out.println("   " + s); }
				});
		}
		controller.visible();
		// Pumps the main looper every 50 ms for at most 600 rounds, about 30 s, so posted updates
		// run and print; it stops early once the launcher finishes.
		for (int i = 0; i < 600 && !launch.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		ProgressBar bar = launch.findViewById(R.id.progressBar1);
		if (bar != null)
			System.out.println("   progress bar: " + bar.getProgress() + "%");
		File gameDirectory = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + launch.getPackageName() + "/files");
		ArrayList<String> files = new ArrayList<String>();
		list(gameDirectory, "", files);
		Collections.sort(files);
		System.out.println("== installed in " + gameDirectory + ": " + files);
		// Takes the launcher's handover intent, then builds the game activity from its class name
		// and runs it with that intent.
		Intent next = shadowOf(launch).getNextStartedActivity();
		Activity game = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("== game activity reached: " + game.getClass().getName());
	}

	private static void list(File dir, String prefix, ArrayList<String> files) {
		// listFiles gives null for a missing folder or a plain file, which simply adds nothing.
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			// Recursion keeps paths relative to the files folder and joined with /, e.g.
			// resources/mslug3.txt.
			if (child.isDirectory())
				list(child, prefix + child.getName() + "/", files);
			else
				files.add(prefix + child.getName());
		}
	}
}
