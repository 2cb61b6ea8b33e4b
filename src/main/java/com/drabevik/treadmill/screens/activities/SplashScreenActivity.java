package com.drabevik.treadmill.screens.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.imaging.util.MediaHelper;
import app.report.listeners.BaseToolbarActivity;

public class SplashScreenActivity extends BaseToolbarActivity {

	public long startTime;
	

	@Override
	public void loadData() { }
	/**
	 * Milliseconds since onCreate. Before onCreate, startTime is 0, so this returns the whole
	 * current epoch time.
	 */
	public long getElapsedMillis() {
		return System.currentTimeMillis() - startTime;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
		appBar.setVisibility(View.GONE);
	}
	@Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
	/**
	 * The Google sign-in (4) and Fit permission (1) requests started while the splash is showing
	 * report here. On RESULT_OK the fit client connects again, as on the setup screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 1 || requestCode == 4) && resultCode == RESULT_OK && MediaHelper.listenerHolder != null) {
			MediaHelper.listenerHolder.onProgress(resultCode);
		}
	}
}
