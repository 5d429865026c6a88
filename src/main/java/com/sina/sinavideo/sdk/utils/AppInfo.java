package com.sina.sinavideo.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The application's version, read once by init.
 */
public final class AppInfo {

	private static final AppInfo instance = new AppInfo();
	private String versionName = "";

	public static AppInfo getInstance() {
		return instance;
	}

	public void init(Context context) {
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log2.error("AppInfo", "no package info", e);
		}
	}

	public String getVersionName() {
		return versionName;
	}
}
