package com.sina.deviceidjnisdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * Stand-in for the native device-id SDK (not served here): a stable id of 64 hex characters,
 * the SHA-256 of the device's Android id, fingerprint and the package name.
 */
public class DeviceId {

	public static String getDeviceId(Context context) {
		String source = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID) + "|" + Build.FINGERPRINT + "|" + context.getPackageName();
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(source.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
