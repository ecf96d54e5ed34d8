/*
 * Abstract Application base for the game's app-level setup hooks.
 */
package com.evsavex.neogeo;

import android.app.Application;

public abstract class NeoGeoApplication extends Application
{
	protected void initGree(int gameID)
	{
	}
	
	public final void getGreeData()
	{
	}
	
	
}
