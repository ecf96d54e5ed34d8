/*
 * Hosts the game's Cocos2d-x GL view and links the Android lifecycle to analytics, native storage
 * and Bluetooth multiplayer. onCreate inflates the layout, wires the text field into the GL view
 * and publishes the activity in the static instance, which the static JNI entry points such as
 * startGame and postLeaderboard depend on. Flurry sessions open in onStart and close in onStop.
 * The GL view pauses in onPause but resumes only when window focus returns. On focus, and on every
 * activity result, control passes to the MultiplayerAndroid singleton.
 */
package com.evsavex.neogeo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MenuActivity extends Cocos2dxActivity{
	
	
	/**
	 * Parsed by MultiplayerAndroid.ShowLobby as the Bluetooth service UUID, so it must hold a
	 * valid UUID string before the lobby opens, or the parse throws and is logged there.
	 */
	public static String NEOGEO_ANDROID_UUID;
	
	/*
	 * Flurry
	 */
	public static String FLURRY_KEY;
	
	public static boolean isConnectedToGree = false;
	
	
	public static String OPENFEINT_GAME_ID;
	public static String OPENFEINT_GAME_KEY;
	public static String OPENFEINT_GAME_SECRET;
	public static String OPENFEINT_GAME_NAME;

	
	public static String GREE_GAME_ID;
	public static String GREE_GAME_KEY;
	public static String GREE_GAME_SECRET;
	public static String GREE_GAME_NAME;
	
    // ===========================================================
    // Fields
    // ===========================================================
    public Cocos2dxGLSurfaceView mGLView;
    static public MenuActivity instance;

    private SDCardHandler sdcard;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setPackageName(this.getApplication().getPackageName());
        
        
        this.setContentView(R.layout.game_demo);
        
        this.mGLView = findViewById(R.id.game_gl_surfaceview);
        this.mGLView.setTextField(findViewById(R.id.textField));
        
        // Set only after the views exist; every static method below dereferences it, so none may
        // run before onCreate.
        instance = this;

        // The same handler is passed to unregisterReceiver in onDestroy.
        sdcard = new SDCardHandler(this);
    }


	@Override
    public void onStart(){
        super.onStart();
    	
    	// FLURRY_KEY is read on each start, so it must be assigned before the first onStart; the
    	// session ends in onStop.
    	FlurryAgent.onStartSession(this, FLURRY_KEY);
    }
    
	@Override 
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        mGLView.onPause();
        try
        {
            // Any exception is swallowed so onPause still completes when the native unmount fails.
            SDCardHandler.nativeUnmount();
        }
        catch (Exception ignored)
        {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged( final boolean hasFocus )
    {
    	super.onWindowFocusChanged ( hasFocus );
    	if ( hasFocus )
    	{
			// The GL view resumes on regaining focus rather than in onResume.
			mGLView.onResume();
 			// Rebinds the multiplayer singleton to this activity, so its dialogs and request codes
 			// go through the window now in front.
 			MultiplayerAndroid.Singleton().ActivityChanged(this);
			// check if login once was activated
			SharedPreferences prefs = getApplication().getSharedPreferences("gree", MODE_PRIVATE);
			// Reads from private "gree" preferences and defaults to false when the flag was never
			// stored.
			boolean bGreeLoginOnceDone = prefs.getBoolean("GREE_LOGIN_ONCE", false);
			if (bGreeLoginOnceDone)
			{
				authorizeGree();
			}
    	}
    }
    
    
    public final void authorizeGree()
    {
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Multiplayer sees every result first; its request codes run from 0x8001 to 0x8006.
		MultiplayerAndroid.Singleton().ActivityResult(requestCode, resultCode, data);
		
		super.onActivityResult(requestCode, resultCode, data);
	}

    // ===========================================================
    // Functions for JNI
    // ===========================================================
    static public void startGame() {
    	// JNI callers may be off the UI thread, so the launch is posted to it.
    	instance.runOnUiThread(new Runnable() { 
    	    public void run() {

    	    	Intent intent = new Intent(instance, NeoGeoNativeActivity.class);
    	    	instance.startActivity(intent);
    	    	// Passing zero for both animations shows the new activity with no transition.
    	    	instance.overridePendingTransition(0, 0);
    	    } 
    	});
    }
    
    static public void startOpenFeint() {
    }
    
	
    public static void showAchievements() {
    }
    
    public static void showLeaderBoards() {
    }
    
    public static void showDashBoard() {
    }
    
    protected String getLeaderBoard(int version, int gameMode)
    {
    	throw new RuntimeException("subclass must override getLeaderBoard");
    }
    
    public static void postLeaderboard(int score,int version, int gameMode) {
		    	// The base getLeaderBoard throws a RuntimeException, so this call needs a subclass
		    	// that overrides it.
		    	instance.getLeaderBoard(version, gameMode);
    }
    
    public static void postAchievement(String ID) {
    }
    
    @Override
    public void onDestroy()
    {
        // Clearing the field after unregistering means a repeated onDestroy cannot unregister it
        // twice.
        if (sdcard != null)
            this.unregisterReceiver(sdcard);
        sdcard = null;

        super.onDestroy();
    }
}
