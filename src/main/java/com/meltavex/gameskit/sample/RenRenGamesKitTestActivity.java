/*
 * A secondary screen opened by the sample's parameter button. Its one button, found by id
 * com_facebook_login_activity_progress_bar, acts like the back key. Like the sample screen, it
 * passes each window focus change to the application's setActivityState, so the flag stays current
 * while moving between the two screens.
 */
package com.meltavex.gameskit.sample;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.evnerel.intsz.R;

public class RenRenGamesKitTestActivity extends Activity {
	private static RenRenGamesKitSampleApplication sharedApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_facebook_login_activity_layout);

		sharedApplication = (RenRenGamesKitSampleApplication) getApplication();

		Button backButton = (Button) findViewById(R.id.com_facebook_login_activity_progress_bar);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.i("RenRenGamesKitTestActivity", "onWindowFocusChanged:" + hasFocus);
		sharedApplication.setActivityState(hasFocus);
	}

}
