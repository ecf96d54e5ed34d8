package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for Cocos2d-x's Java side, which is not in the repository: an Activity with the member
 * the game activities call.
 */
public class Cocos2dxActivity extends Activity {

	protected void setPackageName(String packageName) {
	}
}
