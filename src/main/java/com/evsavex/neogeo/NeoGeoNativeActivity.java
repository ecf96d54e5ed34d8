/*
 * Hosts the native game in a NativeActivity and keeps the screen on while it runs. It passes
 * activity results and resume events to the multiplayer singleton. It also unmounts native storage
 * on pause and remounts it on resume when the SD card handler reports it mounted. The static
 * instance is set in the constructor and cleared when the activity finishes, so static callers
 * such as EndActivity can reach the live activity. A static initializer sends the device maker and
 * model to native code when the class loads.
 */
package com.evsavex.neogeo;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.WindowManager;

public class NeoGeoNativeActivity extends NativeActivity {
  static NeoGeoNativeActivity instance;
  private SDCardHandler sdcard;

  public NeoGeoNativeActivity() {
    instance = this;
  }

  @Override
  public void onCreate (Bundle savedInstanceState) {
    // Screen flags are applied before super.onCreate, so they already hold when the native side
    // starts.
    WindowManager.LayoutParams attrs = super.getWindow().getAttributes();
    attrs.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    super.getWindow().setAttributes(attrs);
    super.onCreate(savedInstanceState);
    
    // This replaces the main thread's StrictMode policy with one that permits network access, so
    // network calls on the UI thread are not flagged.
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
    StrictMode.setThreadPolicy(policy);
    
    // The handler's mounted flag is read in onResume and the handler is unregistered as a receiver
    // in onDestroy.
    sdcard = new SDCardHandler(this);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The multiplayer code sees each result before the base class handles it.
    MultiplayerAndroid.Singleton().ActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode,  resultCode, data);
  }
  
  public void onPause() {
	super.onPause();
	// Storage is unmounted on every pause but remounted in onResume only if sdcard.mounted is set.
	SDCardHandler.nativeUnmount();
  }
  
  public void onResume() {
    MultiplayerAndroid.Singleton().ActivityChanged(this);
    if(sdcard.mounted)
       SDCardHandler.nativeMount();
    super.onResume();
  }
  
  /**
   * Does nothing when no instance exists. If prompt_replay is false, or the package name contains
   * "blazstar", the activity finishes at once. Otherwise a dialog asks whether to save a replay:
   * yes calls native saveReplay and then finishes, while no or cancel just finishes. Every path
   * finishes with no transition animation.
   */
  public static void EndActivity(final boolean prompt_replay) {
	if (instance != null) {
		if ( !prompt_replay || instance.getApplication().getPackageName().contains("blazstar") ) {
			instance.runOnUiThread(new Runnable() {
		    	public void run() {
		    		// The instance may have been cleared between posting this runnable and running
		    		// it.
		    		if (instance == null) return;
		    		instance.finish();
		    		instance.overridePendingTransition(0, 0);
		    		// Clearing instance turns later EndActivity calls into no-ops.
		    		instance = null;
		    	}
		    });	
		} else {
		    instance.runOnUiThread(new Runnable() {
		    	public void run() {
		    		AlertDialog.Builder builder = new AlertDialog.Builder(NeoGeoNativeActivity.instance);
		    		builder.setMessage(LaunchActivity.strings.getString("save_replay"))
		    		     .setCancelable(true)
		    		     .setPositiveButton(LaunchActivity.strings.getString("yes"), new DialogInterface.OnClickListener() {
		    		         public void onClick(DialogInterface dialog, int id) {
		    		        	 instance.saveReplay();
		    	    	    		instance.finish();
		    	    	    		instance.overridePendingTransition(0, 0);
		    	    	    		instance = null;
		    		         }
		    		     })
		    		     .setOnCancelListener(new DialogInterface.OnCancelListener() {
		    		         public void onCancel(DialogInterface dialog) {
		    		        	 instance.finish();
		    	    	    		instance.overridePendingTransition(0, 0);
		    	    	    		instance = null;
		    		         }
		    		     })
		    		     .setNegativeButton(LaunchActivity.strings.getString("no"), new DialogInterface.OnClickListener() {
		    		         public void onClick(DialogInterface dialog, int id) {
		    		        	 instance.finish();
		    	    	    		instance.overridePendingTransition(0, 0);
		    	    	    		instance = null;
		    		         }
		    		     });		    		
		    		builder.show();
		    	}
		    });	
		}

	}
  }

  @Override
  public void onDestroy() {
	if (sdcard != null) {
		unregisterReceiver(sdcard);
	}
	// Dropping the handler after unregistering keeps a later destroy from unregistering it twice.
	sdcard = null;
	super.onDestroy();
  }
  
  static {
    // This runs once at class load, so the native library must already be loaded or the call
    // throws UnsatisfiedLinkError.
    setDevice(Build.MANUFACTURER + " " + Build.MODEL);
  }

  private static native void setDevice(String name);
  final native void saveReplay();
}
