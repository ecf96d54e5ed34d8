/*
 * Tells the user the connection was lost and offers only a button that returns to the menu.
 * Tapping that button finishes with RESULT_OK. Leaving any other way, such as with back, keeps the
 * default RESULT_CANCELED, so the caller can tell the two exits apart.
 */
package com.evsavex.neogeo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class DisconnectedAlert extends MPDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// configure progress dialog
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.disconnected_alert);
        setTitle(LaunchActivity.strings.getString("game_name"));
		
        // set window title
        TextView title = findViewById(R.id.title_disconnected);
        title.setText(LaunchActivity.strings.getString("title_disconnected"));       
        
        // set default result
        setResult(RESULT_CANCELED);
        
        // set exit listener 
        Button menu = findViewById(R.id.button_menu);
        menu.setText(LaunchActivity.strings.getString("button_menu"));
        menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_OK marks an explicit choice of the menu, as opposed to the default
				// cancel.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}
	
	private native void mpExit();
}
