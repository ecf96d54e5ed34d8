/*
 * Runs license checks and reports their outcome to native code. a2 and a3 start checks whose
 * callback calls nativeA on allow or nativeDA on deny. a4 starts a single check that fills a
 * shared expansion policy, and a5 blocks until that check answers, so a4 must run first. a1 builds
 * a policy from a fixed response without starting a check. Callback errors show a dialog whose
 * only button exits the process.
 */
package com.evsavex.neogeo;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;

import com.evsavex.c.AESObfuscator;
import com.evsavex.c.APKExpansionPolicy;
import com.evsavex.c.LicenseChecker;
import com.evsavex.c.LicenseCheckerCallback;
import com.evsavex.c.NoAccessPolicy;
import com.evsavex.c.ResponseData;

public class a {
	public static final boolean enableLVL = false;
	private static final String PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private static String deviceId =   BluetoothAdapter.getDefaultAdapter().getAddress();
	 

	// Builds a policy from a fixed server response and hands it to native code
	public static void a1()
	{
		// Uses MenuActivity.instance, so that activity must exist before a1 is called.
		APKExpansionPolicy policy = new APKExpansionPolicy(MenuActivity.instance,new AESObfuscator(SALT, MenuActivity.instance.getPackageName(), deviceId), false);	
		
		String rspdata = "23|753|t54y4t5235d|cmkdc5neri|ojv56psdlask7|545433";
		
		policy.processServerResponse(561, ResponseData.parse(rspdata));	 		
		nativeLC1(policy);
	}
	
	// License check with an expansion policy
	public static void a2() 
	{
        LicenseChecker checker = new LicenseChecker(MenuActivity.instance, 
		new APKExpansionPolicy(MenuActivity.instance,
									new AESObfuscator(SALT, MenuActivity.instance.getPackageName(), deviceId), true), PUBLIC_KEY);
		checker.checkAccess(new LicenseCallback(MenuActivity.instance));
	}
	
	
	// License check with a policy that never grants access
	public static void a3() 
	{		
        LicenseChecker checker = new LicenseChecker(MenuActivity.instance,new NoAccessPolicy(), PUBLIC_KEY);
		checker.checkAccess(new LicenseCallback(MenuActivity.instance));
	}

	
	/**
	 * Uses MenuActivity.instance as the dialog context.
	 */
	public static void nDisplayError() {
		displayError(MenuActivity.instance);
	}
	
	public static void displayError(final Context context) {
		new AlertDialog.Builder(context)
				.setMessage("Could not verify license status with Google Play service")
				.setNeutralButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// System.exit ends the whole process; the dialog is not
								// cancelable, so this button is its only exit.
								System.exit(0);
							}
						}).setCancelable(false).setTitle("Error").show();
	}

	private static APKExpansionPolicy apkPolicy;
	private static APKLicenseCallback apkCallback;
	
	// Starts a single license check that fills the expansion file policy
	public static void a4(Context context) 
	{
		   // Only the first call builds the policy and starts a check; later calls return at once.
		   if(apkPolicy==null)
		   {
				apkPolicy=new APKExpansionPolicy(context,new AESObfuscator(SALT, context.getPackageName(), deviceId), true);		
		        
				apkPolicy.resetPolicy();
				
				LicenseChecker checker = new LicenseChecker(context, apkPolicy,PUBLIC_KEY);
				
				apkCallback = new a.APKLicenseCallback(context);
					
				checker.checkAccess(apkCallback);
		    }
	}

	
	// Blocks until the check started by a4 has answered
	public static APKExpansionPolicy a5()
	{
		// apkCallback is only set in a4, so without a prior a4 call this throws
		// NullPointerException. The loop rechecks done after each wake-up, so interrupts and
		// spurious wake-ups go back to waiting.
		synchronized (apkCallback) {
			while(!apkCallback.done)
			{ 
				try {
					apkCallback.wait(); 
				} catch (InterruptedException e) { }
			}
		}		
		return apkPolicy;
	}

	
	private static class APKLicenseCallback implements LicenseCheckerCallback
	{
		private Context context;
		public boolean done;
		
		public APKLicenseCallback(Context context)
		{
			this.context=context;
		}

		@Override
		public synchronized void allow(int reason)
		{
			// notifyAll comes before done is set, but a waiter cannot reacquire the lock until
			// this synchronized method returns, and by then done is true.
			notifyAll();
			done=true;
		}
		
		@Override
		public synchronized void dontAllow(int reason)
		{
			notifyAll();
			// The waiter in a5 is still released here, so it returns the policy while the error
			// dialog is showing.
			displayError(context);
			done=true;
			
		}
		
		@Override
		public synchronized void applicationError(int errorCode)
		{
			notifyAll();	
			displayError(context);
			done=true;
		}
	}
	
	/**
	 * Unlike APKLicenseCallback, this has no done flag, so nothing can wait on it; an application
	 * error shows the dialog instead of calling native code.
	 */
	private static class LicenseCallback implements LicenseCheckerCallback 
	{
		private Context context;
		
		public LicenseCallback(Context context)
		{
			this.context=context;
		}

		public void allow(int reason)
		{
			nativeA();
		}
		
		public void dontAllow(int reason)
		{
			nativeDA();
		}

		public void applicationError(int errorCode)
		{	
			displayError(context);
		}
	}

	private static native void nativeDA();
	
	private static native void nativeA();
	
	private static native void nativeLC1(APKExpansionPolicy policy);
	
	public static native byte[] nativeO(byte[] arrayToObfuscate);
	
	public static native byte[] nativeUO(byte[] ObfuscatedArrayToDeObfuscate);
}
