package com.drabevik.treadmill.screens.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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
}
