package com.meltavex.gameskit.sample;

import android.app.Application;
import android.util.Log;

/**
 * The application of the sample. Both screens hand it their window focus, so its active state
 * follows the screen that has focus.
 */
public class RenRenGamesKitSampleApplication extends Application {
	private boolean activityState;

	public void setActivityState(boolean hasFocus) {
		Log.i("RenRenGamesKitSample", "activityState:" + hasFocus);
		activityState = hasFocus;
	}

	public boolean getActivityState() {
		return activityState;
	}
}
