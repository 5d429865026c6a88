/*
 * Keep-alive service that watches frequent system broadcasts. On each one it starts the service
 * class in boundService if that class is not running; while boundService is null, both receivers
 * do nothing. onCreate registers one receiver for five actions, and onStartCommand adds a separate
 * time-tick receiver only once. onDestroy unregisters both and starts this service again.
 */
package com.sina.sinavideo.core.v2.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;

import com.sina.sinavideo.util.ProcessUtils;

/**
 * 监听系统广播，在目标服务未运行时重新启动它
 */
public class VDDaemonService extends Service {
	private DaemonReceiver daemonReceiver;
	/** 时间广播接收器 */
	private TimeTickReceiver timeTickReceiver;
	private static Class<?> boundService = null;

	@Override
	public void onCreate() {
		super.onCreate();

		// Below API 18 a bare Notification puts the service in the foreground; onDestroy leaves
		// the foreground under the same check.
		if (Build.VERSION.SDK_INT < 18) {
			Notification notification = new Notification();
			startForeground(97789, notification);
		}

		// 注册网络监听等广播事件
		daemonReceiver = new DaemonReceiver();
		IntentFilter daemonFilter = new IntentFilter();
		daemonFilter.addAction(Intent.ACTION_TIME_TICK);
		daemonFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		daemonFilter.addAction(Intent.ACTION_SCREEN_ON);
		daemonFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		daemonFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(daemonReceiver, daemonFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (Build.VERSION.SDK_INT < 18) {
			stopForeground(true);
		}

		unregisterReceiver(timeTickReceiver);
		unregisterReceiver(daemonReceiver);
		// Because the service starts itself again from onDestroy, it is recreated whenever it is
		// stopped.
		final Intent launchIntent = new Intent(this, VDDaemonService.class);
		startService(launchIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 时间广播事件监听
	 */
	final class TimeTickReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (Intent.ACTION_TIME_TICK.equals(action)) {
				// A start is issued only when ProcessUtils.isRunning reports the class name
				// absent. Time ticks arrive once a minute, so this repeats DaemonReceiver's check
				// on that schedule.
				if (boundService != null && !ProcessUtils.isRunning(context, boundService.getName())) {
					final Intent launchIntent = new Intent(context, boundService);
					startService(launchIntent);
				}
			}
		}
	}

	/**
	 * 实时监听手机状态改变广播事件
	 */
	final class DaemonReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			if (boundService != null && !ProcessUtils.isRunning(context, boundService.getName())) {
				final Intent launchIntent = new Intent(context, boundService);
				startService(launchIntent);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The null check keeps repeated start commands from registering a second time-tick
		// receiver.
		if (timeTickReceiver == null) {
			// 注册时间监听广播
			timeTickReceiver = new TimeTickReceiver();
			final IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			registerReceiver(timeTickReceiver, filter);
		}
		return super.onStartCommand(intent, START_STICKY, startId);
	}

}
