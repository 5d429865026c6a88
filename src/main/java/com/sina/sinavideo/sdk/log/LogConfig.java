package com.sina.sinavideo.sdk.log;

/**
 * Set by the application at start: its name and the device id of the statistic lines.
 */
public final class LogConfig {
	public static String deviceId;
	public static String appName;
}
