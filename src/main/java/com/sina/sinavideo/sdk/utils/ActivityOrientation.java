/*
 * Static helpers that act on the Activity behind a Context: requesting sensor-driven rotation,
 * reading the requested orientation and switching the window's fullscreen flags. Each helper casts
 * the Context to Activity, so it must be an Activity.
 */
package com.sina.sinavideo.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.WindowManager;

public final class ActivityOrientation {
	
	/**
	 * 将当前窗口设置成随传感器方向旋转<br>
	 * ANDROID 2.3及以上版本使用SCREEN_ORIENTATION_FULL_SENSOR，以下版本使用SCREEN_ORIENTATION_SENSOR
	 */
	public static void setSensorOrientation(Context context) {
		// A null context makes this a no-op instead of throwing.
		if (context != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			} else {
				((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}
	
	/**
	 * 获取当前Activity方向
	 */
	public static int getOrientation(Context context) {
		// A null context reads the same as an unspecified orientation.
		return context != null ? ((Activity) context).getRequestedOrientation() : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	}
	
	/**
	 * 切换窗体（进入或退出）全屏模式
	 */
	public static void setFullscreenFlag(Context context, boolean fullscreen) {
		// Unlike the other two helpers there is no null check, so the context must be non-null
		// here.
		final WindowManager.LayoutParams attrs = ((Activity) context).getWindow().getAttributes();
		if (fullscreen) {
			// The FULLSCREEN bit is set on the current attributes, which are then written back,
			// while LAYOUT_NO_LIMITS goes through addFlags separately.
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			((Activity) context).getWindow().setAttributes(attrs);
			((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			// Only the FULLSCREEN bit is cleared, and every other attribute flag is kept as it
			// was.
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			((Activity) context).getWindow().setAttributes(attrs);
			((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

}
