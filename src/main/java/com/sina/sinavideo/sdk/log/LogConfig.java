/*
 * Holds two static strings that stay null until the app assigns them; SystemUtils.getDeviceId
 * reads deviceId.
 */
package com.sina.sinavideo.sdk.log;

/**
 * The app's name and device id, set at start-up for the playback statistics.
 */
public class LogConfig {

	public static String appName;
	public static String deviceId;
}
