/*
 * Acts as the entry screen. It picks the data packages to install from whether the app package
 * name contains blazstar or mslug3, checks whether they are already installed, and then either
 * starts the matching game activity or runs GameInstaller while showing its progress.
 * GameInstaller reports back through the listener callbacks, which push text and progress to the
 * views on the UI thread. Each error callback shows a dialog whose OK sets bErrorOccured, and the
 * next focus gain then exits the process. On success, onInstallFinished rechecks the files, hands
 * the paths to native code and launches the game.
 */
package com.evsavex.neogeo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsavex.android.GameInstaller;
import com.evsavex.android.GameInstallerProgressListener;
import com.evsavex.android.GamePackage;
import com.evsavex.android.StringsLoader;
import com.evsavex.neogeo.blazstar.BlazingStarActivity;
import com.evsavex.neogeo.mslug3.MetalSlug3Activity;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxMusic;

public class LaunchActivity extends Activity implements GameInstallerProgressListener{

	/**
	 * Shared localized strings, created with English as the default in onCreate; the dialog
	 * activities read this field, so it is null until this activity has been created.
	 */
	public static StringsLoader strings = null;
	/**
	 * Static, so it outlives a single activity instance; onInstallFinished sets it to null so its
	 * data can be collected.
	 */
	private static GameInstaller gameInstaller = null;
	
	/**
	 * When true, the mslug3 packages use a STAND_ALONE source instead of a remote URL, and the
	 * installer starts without a Wi-Fi check; the blazstar packages use remote sources in either
	 * case.
	 */
	public static boolean  STAND_ALONE_BUILD  		=  true;  		//true = no wifi needed, false = all downloaded remotely.	
	
	
	/**
	 * Native methods bound from the NeoGeo library that the constructor loads; each one can be
	 * called only after that load.
	 */
	private native void nativeSetDensity(float density);
	private native void apSetDataDirectory(String path);
	private native void nativeSetPaths(String directoryPath);
	private native void nativeSetAPKPath(String apkPath, long apkSize);
	
	/**
	 * External-storage files folder for this package, used as the path for game data and music; it
	 * is set at the end of onCreate.
	 */
	private String gameDirectory;			
		
	//Basic flow
	//1. onCreate sets up the packages to install
	//2. onResume checks the installation
	//3. If files exist, launch the real game
	//4. If files don't exist, run gameInstaller, if that fails, show an error message		
	private TextView txtPackageName=null;
	private TextView txtProgress=null;
	private ProgressBar progressBar=null;
					
	/**
	 * Prevents the installer from being started twice and tells onPause whether there is anything
	 * to cancel.
	 */
	private boolean bInstallerRunning=false;
	/**
	 * Makes onResume run the installation check only once per instance, not on every return to the
	 * foreground.
	 */
	private boolean bFirstResume=true;
	/**
	 * Set when the user acknowledges an error dialog; it blocks the game launch and makes the next
	 * focus gain exit the process.
	 */
	private boolean bErrorOccured=false;
		
	/**
	 * Size of the package being processed, taken from onPackageBegin and used as the denominator
	 * of the download percent; a value of 0 means no bar update.
	 */
	private int packageSize = 0;	
	
	public LaunchActivity() {
		// Loading the library in the constructor binds the native methods before onCreate or any
		// later code calls them.
		System.loadLibrary("NeoGeo");
	}
	
	private static void loadStrings(String defaultLocale) {
		strings = new StringsLoader(defaultLocale);
	}
			
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        loadStrings("en");
        
        // A thread policy built with only permitNetwork, so network calls made on this thread are
        // not flagged by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);
        
        WindowManager.LayoutParams windowLayoutParams = super.getWindow().getAttributes();	 
		// Keeps the screen on, and turns it on, while this window is shown, so the screen does not
		// time out during a long install.
		windowLayoutParams.flags |= (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		super.getWindow().setAttributes(windowLayoutParams);		        
        
		PackageManager packageManager = getApplication().getPackageManager(); 
		String apkPath = null;
		try {
			 // sourceDir is the path of the installed APK file, which becomes the source of the
			 // APK package below.
			 apkPath = packageManager.getApplicationInfo(getApplication().getPackageName(), 0).sourceDir;	         
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Without the APK path there is nothing to install from, so startup stops here.
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
        
		
        gameInstaller = new GameInstaller(this, this);
        
        GamePackage msLug3Package = null;
        GamePackage msLug3Resources = null;
        if (STAND_ALONE_BUILD) {
        	// Same names, file names and sizes as the remote variant below; only the source
        	// argument differs.
        	msLug3Package = new GamePackage("Metal Slug 3","STAND_ALONE","mslug3.zip", 34165795, null);
        	msLug3Resources = new GamePackage("Resources","STAND_ALONE","resources_mslug3.zip", 22801167, null);
        } else {
        	msLug3Package = new GamePackage("Metal Slug 3","http://downloads.example/mslug3/mslug3.zip","mslug3.zip", 34165795, null);
        	msLug3Resources = new GamePackage("Resources","http://downloads.example/mslug3/resources.zip","resources_mslug3.zip", 22801167, null);
        }
        
        GamePackage blazstarPackage = new GamePackage("Blazing Star", "http://downloads.example/blazstar/blazstar.zip", "blazstar.zip", 20845515, null);
        GamePackage blazstarResources = new GamePackage("Resources", "http://downloads.example/blazstar/resources.zip", "resources_blazstar.zip", 25855895, null);
        GamePackage apkPackage = new GamePackage("APK", "APK", apkPath, 0, null);
                
        // blazstar is tested first; if the name contains neither blazstar nor mslug3, only the APK
        // package is queued.
        if (getApplication().getPackageName().contains("blazstar")) {
        	 gameInstaller.addPackage(blazstarPackage); 
             gameInstaller.addPackage(blazstarResources);
        } else if (getApplication().getPackageName().contains("mslug3")) {
        	 gameInstaller.addPackage(msLug3Package); 
             gameInstaller.addPackage(msLug3Resources);
        }
        
        // Queued for every variant, after any game packages, with the APK path as its source and a
        // size of 0.
        gameInstaller.addPackage(apkPackage);
        bInstallerRunning=false;
        
        // Gives <external storage>/Android/data/<package name>/files.
        gameDirectory = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/files";
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// After an error dialog is dismissed, focus returns to this window and the process exits;
		// checking hasFocus keeps the exit from happening while the dialog itself holds focus.
		if (hasFocus && bErrorOccured) {
			System.exit(0);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onResume() {
		super.onResume(); 
				
		//trigger installer if first time
		if (bFirstResume) {
			// Cleared before anything else, so returning to the activity later does not repeat the
			// check or start a second installer.
			bFirstResume = false;
			if (gameInstaller != null && !bInstallerRunning ) {
				runOnUiThread(new Runnable() {
					public final void run() {

						gameInstaller.checkSdCard();
														
					    // When the packages are already installed, the progress layout is never
					    // shown and the game launches directly.
					    if (!gameInstaller.checkGameInstallation())  {
					    	
							//Set Layout, usually launch.xml here, view is changed with UI thread so it's fast
							LaunchActivity.this.setContentView(R.layout.launch);
							
							//Init UI components
  					        txtPackageName = findViewById(R.id.txtPackageName);
						    txtProgress = findViewById(R.id.txtProgress);
						    progressBar = findViewById(R.id.progressBar1);
						    ImageView iv=findViewById(R.id.logoView);
						    // The logo follows the same package-name rule that chose the packages
						    // in onCreate.
						    if(getApplication().getPackageName().contains("blazstar")) {
						    	iv.setImageResource(R.drawable.logoblazstar);
						    } else if(getApplication().getPackageName().contains("mslug3")) {
						    	iv.setImageResource(R.drawable.logomslug3);
						    }
							
							//check WIFI
	        		        WifiManager wfm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	        		        WifiInfo wfi = null;
	        		        String ssid = null;
	        		        // Wi-Fi counts as available only when it is enabled and reports
	        		        // connection info with a non-null SSID; otherwise ssid stays null.
	        		        boolean bWifi = wfm.isWifiEnabled();
	        		        if (bWifi) {
	        		        	wfi = wfm.getConnectionInfo();
		        		        if (wfi != null)
		        		        	ssid = wfi.getSSID();
	        		        }
	        		        
							// The stand-alone mslug3 build installs from local sources and skips
							// the Wi-Fi check; blazstar and remote builds need Wi-Fi or the user's
							// consent.
							if (STAND_ALONE_BUILD && !getApplication().getPackageName().contains("blazstar")) {
								//start download
						        bInstallerRunning=true;
						        gameInstaller.execute((Object[])null);
							} else {
								// check if wifi is connected before starting installer.
			        		    // if not connected, pop up an alert 
								if (bWifi && (wfi != null) && (ssid != null)) {
						        	bInstallerRunning=true;
						        	gameInstaller.execute((Object[])null);
								} else {
	  						        try {
	  									runOnUiThread(new Runnable() {
	  										public final void run() {
	  											AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);									
	  											// Not cancelable, so the user has to choose: yes
	  											// starts the installer over whatever connection
	  											// exists, and no finishes the activity.
	  											builder.setMessage(R.string.DOWNLOAD_PROMPT).setCancelable(false)
	  											.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	  												   public void onClick(DialogInterface dialog, int id) {
	  													   bInstallerRunning=true;
	  													   gameInstaller.execute((Object[])null);
	  												   }
	  											})
	  											.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	  												   public void onClick(DialogInterface dialog, int id) {
	  														  LaunchActivity.this.finish();
	  												   }
	  											});
	  											AlertDialog alert = builder.create();
	  											alert.show();
	  										}
	  									});
	  								}
	  						        catch (Exception e) {}
								}
							}
					    }
					    else {
					    	//All installed, launch real game
					    	launchNextActivity();
					    }						
					}
				});
		    }
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Cancels only when the activity is actually finishing, so moving to the background leaves
		// the install running.
		if (isFinishing() && gameInstaller != null && bInstallerRunning) {
			gameInstaller.cancel(true);
			bInstallerRunning = false;
		}
	}
	
	
	@Override
	public void onStop(){
		super.onStop();
		// Asks for a garbage collection once the screen is hidden; it is only a request.
		System.gc();
	}
	
	@Override
	public boolean
		onKeyDown(int keyCode, KeyEvent event)	{
			// the back key finishes, all keys are consumed
	
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				} 
		
			return true;
	}

	@Override
	public boolean
		onKeyUp(int keyCode, KeyEvent event) {
		    // Key releases are consumed as well, matching onKeyDown.
		    return true;     
	}

	@Override
	public boolean
		onTrackballEvent(MotionEvent event) {
		    // Trackball events are consumed and ignored.
		    return true;
	}
	
	
	//Update the Progress bar on the UI thread
	public void updateProgressBar(final int percent) {	
		//update the progress bar
		runOnUiThread(new Runnable() {
			public final void run() {
				// Clamped to the range 0 to 100, so for example 130 becomes 100 and -5 becomes 0.
				int progress = percent;
				if (progress > 100) progress = 100;
				else									 
					if (progress < 0) progress = 0;
				
				//Only update main thread when needed
				if (progress != progressBar.getProgress())
					progressBar.setProgress(progress);
			}
		});
	}
	
	//Update the current package on the UI thread
	public void updatePackageName(final String text) {
		runOnUiThread(new Runnable() {
			public final void run() {
				// txtPackageName is only assigned once onResume loads the launch layout, so the
				// installer callbacks depend on that layout having been shown.
				txtPackageName.setText(text);
			}
		});
	}
	
	public void updateProgressText(int resId) {
		// The resource is resolved on the calling thread; only setText is moved to the UI thread.
		final String text = getString(resId);
		runOnUiThread(new Runnable() {
			public final void run() {
				txtProgress.setText(text);
			}
		});
	}
	
	public void updateProgressText(final String text) {
		runOnUiThread(new Runnable() {
			public final void run() {
				txtProgress.setText(text);
			}
		});
	}
	
	/**
	 * Passes the screen density and data directory to native code, then, on the UI thread, starts
	 * the game activity for this package unless an error occurred; this activity finishes in both
	 * cases.
	 */
	public void launchNextActivity() {
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		nativeSetDensity(metrics.density);	
		// Music resources are read from the same directory as the game data.
		Cocos2dxMusic.resourcePath = gameDirectory;
		
		apSetDataDirectory(gameDirectory);
				
		nativeSetPaths(gameDirectory);			
						
		//Launch the real game and finish this one
		runOnUiThread(new Runnable() {
			public final void run() {
				if (!bErrorOccured) {
					Intent i = null;
										
					
					if (getApplication().getPackageName().contains("blazstar"))							
						i = new Intent(LaunchActivity.this, BlazingStarActivity.class);
			 		
					if (getApplication().getPackageName().contains("mslug3")) {
						//Create 'record' folder with a .nomedia file
				        File fDir = new File(gameDirectory+"/record/");
		        		fDir.mkdirs();
		        		File f = new File(fDir, ".nomedia");
						try {
							f.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						i = new Intent(LaunchActivity.this, MetalSlug3Activity.class);						
					}
					
										
					LaunchActivity.this.startActivity(i);				
				}
				LaunchActivity.this.finish();	
			}
		});
	}
	
	///GameInstaller callback methods
	public void onPackageBegin(String packageName, int packageSize) {
		String text = getString(R.string.CURRENT_PACKAGE);
		// Shown in KB using integer division, so for example 34165795 bytes becomes 33365 KB.
		updatePackageName(text + " : " + packageName + " (" + (packageSize / 1024) + " KB)");
		// Kept so that onPackageDownload can compute a percentage.
		this.packageSize = packageSize;
	}
	
	public void onPackageDownload(int bytesDownloaded) {
		String text = getString(R.string.downloading);
		updateProgressText(text + " : " + (bytesDownloaded / 1024) + " KB...");
			
		// Skips the bar while the size is 0, which avoids a division by zero.
		if (packageSize > 0) {
			// Multiplying as long keeps large packages from overflowing int: 30000000 * 100 is
			// 3000000000, above 2147483647, while the long result divided by 34165795 gives 87.
			updateProgressBar((int)(bytesDownloaded * 100L / packageSize));
		}
	}
	
	public void onPackageVerify() {
		updateProgressText(R.string.VERIFY);
	}
	
	public void onPackageUnpack(String fileName, int filePercentComplete) {
		String text = getString(R.string.UNPACKING);
		updateProgressText(text + " : " + fileName);
		// During unpacking the installer supplies a per-file percent directly, so no size is
		// needed.
		updateProgressBar(filePercentComplete);
	}
	
	public void onPackageError(String packageName, int errorID) {
		try {
			runOnUiThread(new Runnable() {
				public final void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);									
					builder.setMessage(R.string.DOWNLOAD_ERROR).setCancelable(false)
					.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
							   // Only the OK tap marks the error; the exit then happens in
							   // onWindowFocusChanged once this dialog closes.
							   bErrorOccured = true;
						   }
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
		catch (Exception e) {}
		
		try {
			// Cancels at once with interruption allowed, while the dialog waits for the user.
			gameInstaller.cancel(true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onPackageDone(String packageName) {
		String text = getString(R.string.FINISHING_PACKAGE);
		updateProgressText(text + " : " + packageName);			
	}
	
	public void onNoFreeSpaceError(int nbrMBRequired)	{				
		try {
			runOnUiThread(new Runnable() {
				public final void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);									
					builder.setMessage(R.string.NO_SPACE).setCancelable(false)
					.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
							   bErrorOccured = true;
						   }
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
		catch (Exception e) {}
				try {
					// Null check because onInstallFinished clears the static installer reference.
					if (gameInstaller != null)
						gameInstaller.cancel(true);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
	}
	
	public void onSdCardError(String errorState) { 		
		try {
			runOnUiThread(new Runnable() {
				public final void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);									
					builder.setMessage(R.string.UNMOUNT_MEDIA).setCancelable(false)
					.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
							   bErrorOccured = true;
						   }
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
		catch (Exception e) {}
		
		try {
			if (gameInstaller != null)
				gameInstaller.cancel(true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onNoInternetError() {		
		// In the stand-alone mslug3 build no dialog is shown, yet the installer is still cancelled,
		// without interrupting it.
		if (!STAND_ALONE_BUILD || getApplication().getPackageName().contains("blazstar")) {		
			try {
				runOnUiThread(new Runnable() {
					public final void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);									
						builder.setMessage(R.string.NO_CONNECTION).setCancelable(false)
						.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog, int id) {
								   // Same acknowledgement path as the other error dialogs: the
								   // process exits on the next focus gain.
								   bErrorOccured = true;
							   }
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			gameInstaller.cancel(false);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onInstallFinished(boolean bSuccess) {
		// Checks the files on disk rather than relying on bSuccess, so the game launches only when
		// the installation is complete; otherwise nothing further happens here.
		boolean bOK = gameInstaller.checkGameInstallation();
		
		//Delete gameInstaller so the big data it contains go away from memory.
		if (gameInstaller != null) {
			// Dropping the static reference lets the installer's data be collected; gc is only a
			// request.
			gameInstaller = null;
			System.gc();
		}

		if (bOK) {									
			launchNextActivity(); 
		}					
	}		
}
