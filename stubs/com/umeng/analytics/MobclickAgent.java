package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK (an analytics service, not rebuilt here): every call is
 * logged and recorded in order in {@link #records}, e.g. "onEvent Live_Video_Click {video_title=x}".
 */
public class MobclickAgent {

	public static final List<String> records = new ArrayList<String>();

	/**
	 * Nothing is sent anywhere, unlike the Umeng SDK, which uploads the recorded events to its
	 * service.
	 */
	private static synchronized void record(String line) {
		records.add(line);
		Log.i("MobclickAgent", line);
	}

	public static void onEvent(Context context, String eventId) {
		record("onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> params) {
		record("onEvent " + eventId + " " + params);
	}

	public static void onResume(Context context) {
		record("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("onPause " + context.getClass().getSimpleName());
	}

	public static void onPageStart(String page) {
		record("onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		record("onPageEnd " + page);
	}

	public static void openActivityDurationTrack(boolean track) {
		record("openActivityDurationTrack " + track);
	}
}
