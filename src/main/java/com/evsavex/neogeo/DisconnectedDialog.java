/*
 * Offers a choice after a lost connection. Continue finishes with the default RESULT_CANCELED, and
 * menu finishes with RESULT_OK, so back behaves the same as continue. Both buttons are looked up
 * through one reused local variable, and the multiplayer idle loop from MPDialog runs until the
 * activity is destroyed.
 */
package com.evsavex.neogeo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class DisconnectedDialog extends MPDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// configure progress dialog
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.disconnected_dialog);
        setTitle(LaunchActivity.strings.getString("game_name"));
        
        // set window title
        TextView title = findViewById(R.id.title_disconnected);
        title.setText(LaunchActivity.strings.getString("title_disconnected"));
        
        // set default result
        setResult(RESULT_CANCELED);
        
        // set continue listener
        Button button = findViewById(R.id.button_continue);
        button.setText(LaunchActivity.strings.getString("button_continue"));
        button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the result at RESULT_CANCELED, so this exit reports the same result as
				// pressing back.
				finish();
			}
		});
        
        // set exit listener 
        button = findViewById(R.id.button_menu);
        button.setText(LaunchActivity.strings.getString("button_menu"));
        button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button changes the result, which is how the caller can tell a return
				// to the menu from continuing.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}
}
