/*
 * Shows a connecting screen with an indeterminate progress indicator, a localized title and a
 * cancel button, while the multiplayer idle loop inherited from MPDialog keeps running. The result
 * stays RESULT_CANCELED whether the user taps cancel or leaves with back, so these two exits look
 * the same to the caller. The localized text comes from LaunchActivity.strings, which
 * LaunchActivity loads in its onCreate.
 */
package com.evsavex.neogeo;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ConnectingActivity extends MPDialog {
	public static String EXTRA_TARGET_DEVICE = "target_device";
	public static String EXTRA_CONNECTED_SOCKET = "connected_socket";

	@Override
	protected synchronized void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// configure progress dialog
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // The window feature request above has to come before setContentView, because Android
        // rejects feature requests once content is set.
        setContentView(R.layout.connecting);
        setTitle(LaunchActivity.strings.getString("game_name"));
		
        // set window title
        TextView title = findViewById(R.id.title_connecting);
        title.setText(LaunchActivity.strings.getString("title_connecting"));
                
        // set default result
        setResult(RESULT_CANCELED);
        
        // set cancel listener 
        Button cancel = findViewById(R.id.button_cancel);
        cancel.setText(LaunchActivity.strings.getString("button_cancel"));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes with the RESULT_CANCELED set earlier in onCreate.
				finish();
			}
		});
	}
}
