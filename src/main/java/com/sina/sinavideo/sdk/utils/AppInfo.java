/*
 * Keeps the app's version name in a single shared instance, filled once by init and read later
 * through getVersionName.
 */
package com.sina.sinavideo.sdk.utils;

import android.content.Context;

import com.sina.sinavideo.util.AppUtils;

/**
 * Facts about the app that the SDK reads, taken once at start-up.
 */
public class AppInfo {

	private static final AppInfo INSTANCE = new AppInfo();

	private String versionName;

	public static AppInfo getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// AppUtils gives an empty string when the package cannot be looked up, so after init the
		// value is never null.
		versionName = AppUtils.getVersionName(context);
	}

	public String getVersionName() {
		// Null until init has run.
		return versionName;
	}
}
