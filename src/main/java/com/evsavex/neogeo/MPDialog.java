/*
 * Base activity for the multiplayer dialogs: from onCreate until onDestroy, it calls
 * MultiplayerAndroid.mpIdle every 500 ms on the thread that created it.
 */
package com.evsavex.neogeo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class MPDialog extends Activity {

	private Handler handler = new Handler();
	private Runnable idleTask = new Runnable() {
		public void run() {
			MultiplayerAndroid.mpIdle();
			// Reposts itself, so the idle call keeps repeating until the callback is removed.
			handler.postDelayed(idleTask, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    handler.postDelayed(idleTask, 500);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending post; without this, the loop would keep calling mpIdle after the
		// dialog is gone.
		handler.removeCallbacks(idleTask);
	}
	
}
