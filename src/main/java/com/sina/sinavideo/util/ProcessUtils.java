/*
 * Queries the ActivityManager for this process's name and importance and for whether a named
 * service is running. myProcess finds this process by pid, and both getProcessName and the
 * foreground checks build on it.
 */
package com.sina.sinavideo.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtils {

	/**
	 * Matches on Process.myPid, so the answer is about the calling process and not about other
	 * processes of the same app.
	 */
	private static RunningAppProcessInfo myProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, in which case no process is found and the
		// callers give null or false.
		if (processes != null) {
			for (RunningAppProcessInfo info : processes) {
				if (info.pid == Process.myPid()) {
					return info;
				}
			}
		}
		return null;
	}

	public static String getProcessName(Context context) {
		RunningAppProcessInfo info = myProcess(context);
		return info == null ? null : info.processName;
	}

	/**
	 * True while this process shows a foreground activity.
	 */
	public static boolean isAppInForeground(Context context) {
		RunningAppProcessInfo info = myProcess(context);
		// Only IMPORTANCE_FOREGROUND counts; a visible but not foreground process gives false.
		return info != null && info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	public static boolean isForeground(Context context) {
		// Same as isAppInForeground.
		return isAppInForeground(context);
	}

	/**
	 * True when the service of that class name runs.
	 */
	public static boolean isRunning(Context context, String serviceName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. The name must be the full class name,
		// since it is compared exactly with getClassName.
		for (RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(serviceName)) {
				return true;
			}
		}
		return false;
	}
}
