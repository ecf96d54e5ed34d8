/*
 * Shows a waiting screen with a title-bar spinner and a disconnect button. It returns RESULT_OK
 * when disconnect is pressed and RESULT_CANCELED on any other exit, such as backing out. All
 * visible text comes from LaunchActivity.strings, not from Android string resources.
 */
package com.evsavex.neogeo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class WaitDialog extends MPDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup the window
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // The window feature requested above must come before setContentView, or Android throws.
        setContentView(R.layout.wait_dialog);

        // Set result CANCELED in case the user backs out
        setTitle(LaunchActivity.strings.getString("game_name"));
        TextView titleView = findViewById(R.id.title_wait);  
        titleView.setText(LaunchActivity.strings.getString("title_wait"));
        // RESULT_CANCELED stays the result unless the disconnect button overwrites it.
        setResult(Activity.RESULT_CANCELED);

        // Initialize the button to disconnect
        Button disconnectButton = findViewById(R.id.button_disconnect);
        disconnectButton.setText(LaunchActivity.strings.getString("button_disconnect"));
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setResult(RESULT_OK);
                finish();
            }
        });

    }
    
	@Override
	protected void onResume() {
		// The spinner is made visible again on every resume, not only on first display.
		super.onResume();
        // Show the waiting spinner in the title bar
		setProgressBarIndeterminateVisibility(true);
	}
	
}
