package com.evsavex.neogeo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

/**
 * Follows the external storage: mounted tells whether it is there, and the engine is told of each
 * mount and unmount.
 */
public class SDCardHandler extends BroadcastReceiver {

	public boolean mounted;

	public SDCardHandler(Activity activity) {
		// The initial state is read directly; the engine is told nothing until a broadcast
		// arrives.
		mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: URI, so without this scheme the filter would match none
		// of them.
		filter.addDataScheme("file");
		activity.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the two registered actions arrive, so anything but MOUNTED means unmounted.
		mounted = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
		if (mounted)
			nativeMount();
		else
			nativeUnmount();
	}

	public static native void nativeMount();
	public static native void nativeUnmount();
}
