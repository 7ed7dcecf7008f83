package com.dorrevia.android.smartcallend;

import android.app.Application;

/**
 * The application; counts the SMS blocked since it started, for the notification text.
 */
public class MyApp extends Application {
	private int mUnReadCount = 0;

	public void AddUnReadCount() {
		mUnReadCount++;
	}

	public int getUnReadCount() {
		return mUnReadCount;
	}
}
