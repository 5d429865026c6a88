/*
 * Holds process-wide statistics settings in static fields that init fills once: the context, the
 * package name, the app version name and a device id. Other code reads these only after init has
 * run; before that, packageName and deviceId are null and versionName is empty.
 */
package com.sina.sinavideo.util.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.sina.sinavideo.util.AppUtils;
import com.sina.sinavideo.util.Logger;

public final class StatisticManager {

	private static Context context;

	private static String packageName;

	private static String versionName = "";

	private static String deviceId = null;

	private static String extra = "";

	/**
	 * When context is null the package name falls back to a fixed string. A null or empty deviceId
	 * is logged and replaced by "-1", and the logged line shows that final value.
	 */
	public static void init(Context context, String deviceId) {
		StatisticManager.context = context;
		StatisticManager.packageName = context == null ? "com.sina.sinavideo"
				: context.getPackageName();

		StatisticManager.versionName = AppUtils.getVersionName(context);
		StatisticManager.deviceId = deviceId;
		if (TextUtils.isEmpty(deviceId)) {
			Logger.debug("StatisticUtil", "请传入weibo api 中的 deviceId!");
			StatisticManager.deviceId = "-1";
		}

		Logger.info("StatisticUtil", "init == mPackageName = " + packageName
				+ " -- " + " mVersionName = " + versionName + " -- "
				+ "mDeviceID = " + StatisticManager.deviceId);
	}


}
