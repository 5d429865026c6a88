/*
 * Keeps a server clock synced from the latest live data and drives two alarms from it. setLiveData
 * takes the first item's server time as startTime and marks elapsed realtime, so server now is
 * startTime plus the time since that mark. The update alarm fires at the earliest end time and
 * makes the listener re-request data. The refresh alarm fires at the next begin time, asks the
 * listener to redraw and then reschedules itself. init must run first, since it creates the alarm
 * manager and registers the receivers that the other methods use.
 */
package com.sina.sinavideotv.live;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.sina.sinavideo.util.Logger;
import com.sina.sinavideotv.DateUtils;

import java.text.ParseException;

public final class LiveTimeManager {
	
	/**
	 * Tolerance in ms between an item's server time and startTime for the item to count as part of
	 * the current sync.
	 */
	private static final long OVERTIME_SUPPRESS = 3000;
	
	public static LiveTimeManager instance;
	
	private Context context;
	private AlarmManager alarmManager;
	
	private LiveRefreshReceiver refreshReceiver;
	private LiveUpdateReceiver updateReceiver;
	
	private LiveMainData liveData;
	private LiveTimeListener listener;
	
	private PendingIntent updateIntent;
	private PendingIntent refreshIntent;
	
	public long startTime;
	public long elapsedAtSync;
	/**
	 * Request round trip in ms from the fragment; isStarted adds it, so an item counts as started
	 * that much early.
	 */
	public long delay;
	
	/**
	 * Creates the single instance on the first call, with no locking.
	 */
	public static LiveTimeManager getInstance() {
		if (instance == null) {
			instance = new LiveTimeManager();
		}
		return instance;
	}
	
	public final void init(Context context) {
		this.context = context;
		
		Intent updateAction = new Intent("com.sina.sinavideotv.LIVEUPDATE");
		// Both pending intents use request code 0 but different actions, so they stay distinct.
		this.updateIntent = PendingIntent.getBroadcast(this.context, 0, updateAction, 0);
		updateReceiver = new LiveUpdateReceiver();
		this.context.registerReceiver(updateReceiver, new IntentFilter("com.sina.sinavideotv.LIVEUPDATE"));
		
		Intent refreshAction = new Intent("com.sina.sinavideotv.LIVEREFRESH");
		this.refreshIntent = PendingIntent.getBroadcast(this.context, 0, refreshAction, 0);
		refreshReceiver = new LiveRefreshReceiver();
		this.context.registerReceiver(refreshReceiver, new IntentFilter("com.sina.sinavideotv.LIVEREFRESH"));
		
		alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling right after creating the intents clears any alarm already pending for these
		// actions.
		alarmManager.cancel(updateIntent);
		alarmManager.cancel(refreshIntent);
	}
	
	public final void release() {
		alarmManager.cancel(updateIntent);
		alarmManager.cancel(refreshIntent);
		this.context.unregisterReceiver(updateReceiver);
		this.context.unregisterReceiver(refreshReceiver);
	}
	
	public final void setListener(LiveTimeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Unlike release, this keeps both receivers registered, so a later setListener and setLiveData
	 * work again.
	 */
	public final void reset() {
		this.listener = null;
		alarmManager.cancel(updateIntent);
		alarmManager.cancel(refreshIntent);
	}

	public final void setLiveData(LiveMainData liveData, long delay) {
		Logger.log("LiveTimeManager", "setLiveData delay " + delay);
		this.liveData = liveData;
		
		alarmManager.cancel(updateIntent);
		alarmManager.cancel(refreshIntent);
		
		// With no items, nothing is synced or scheduled and both alarms stay cancelled.
		if (this.liveData.mLiveItemDatas.size() != 0) {
			this.delay = delay;
			String refDate = liveData.mLiveItemDatas.get(0).mSystime;	
			try {
				startTime = DateUtils.parseDate(refDate, "yyyy-MM-dd HH:mm:ss").getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			elapsedAtSync = SystemClock.elapsedRealtime();
			scheduleUpdate();
			scheduleRefresh();
		}
	
	}
	
	private void scheduleUpdate() {
		// Starts at 45 minutes, the longest wait between updates. For example, startTime 12:00:00
		// and the earliest end at 12:20:00 give 1,200,000 ms. An item that has already ended, or
		// an unparseable end time left at 0, gives a negative value that is clamped to 1 ms, so
		// the update fires at once.
		long nextEvent = 1000 * 60 * 45;
		for (LiveMainItemData item : liveData.mLiveItemDatas) {		
			long endTime = 0;
			try {
				endTime = DateUtils.parseDate(item.mEndTime, "yyyy-MM-dd HH:mm:ss").getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long newEvent = endTime - startTime;
			nextEvent = Math.min(nextEvent, newEvent);
		}
		if (nextEvent < 0) {
			nextEvent = 1L;
		}
		Logger.log("LiveTimeManager", "update after " + (nextEvent / 1000));
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextEvent + System.currentTimeMillis(), updateIntent);
	}
	
	private void scheduleRefresh() {
		// Offsets subtract the time since sync, so each reschedule after a refresh counts from
		// server now. For example, 60,000 ms after sync, with startTime 12:00 and a begin at
		// 12:10, gives 540,000 ms. Begin times already passed, or unparseable ones left at
		// Integer.MAX_VALUE, give no positive offset and are skipped; with none left, no refresh
		// alarm is set.
		long elapsed = SystemClock.elapsedRealtime() - elapsedAtSync;
		long nextEvent = Integer.MAX_VALUE;
		for (LiveMainItemData item : liveData.mLiveItemDatas) {	
			long beginTime = Integer.MAX_VALUE;
			try {
				beginTime = DateUtils.parseDate(item.mBeginTime, "yyyy-MM-dd HH:mm:ss").getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long newEvent = beginTime - elapsed - startTime;
			if (newEvent > 0) {
				nextEvent = Math.min(nextEvent, newEvent);
			}
		}
		
		if (nextEvent < Integer.MAX_VALUE) {
			Logger.log("LiveTimeManager", "refresh after " + (nextEvent / 1000));
			alarmManager.set(AlarmManager.RTC_WAKEUP, nextEvent + System.currentTimeMillis(), refreshIntent);
		}
	}
	
	/**
	 * Returns server now minus the item's begin time in ms: a begin at 12:00, startTime 12:05 and
	 * 30 s since sync give 330,000. Returns 0 when the item's server time is more than 3 s from
	 * startTime.
	 */
	public final long getSeekPosition(LiveMainItemData data) {
		long  ret = 0;
		long elapsed = SystemClock.elapsedRealtime() - elapsedAtSync;
		long sysTime = 0;
		try {
			sysTime = DateUtils.parseDate(data.mSystime, "yyyy-MM-dd HH:mm:ss").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long timeOverdue = Math.abs(sysTime - startTime);
		if (timeOverdue <= OVERTIME_SUPPRESS) {
			long beg = 0;
			
			try {
				beg = DateUtils.parseDate(data.mBeginTime, "yyyy-MM-dd HH:mm:ss").getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				beg = Integer.MAX_VALUE;
			}
			ret = (startTime + elapsed) - beg;
		}
		return ret;
	}
	
	/**
	 * An item from another sync is never started. Otherwise it counts as started once its begin
	 * time is at or before server now plus delay: with startTime 12:00, 10 s since sync and a 2 s
	 * delay, a begin at 12:00:12 counts as started and one at 12:00:13 does not.
	 */
	public final boolean isStarted(LiveMainItemData itemData) {
		boolean ret = false;
		
		long elapsed = SystemClock.elapsedRealtime() - elapsedAtSync;
		long date = 0;
		try {
			date = DateUtils.parseDate(itemData.mSystime, "yyyy-MM-dd HH:mm:ss").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long timeOverdue = Math.abs(date - startTime);
		if (timeOverdue > OVERTIME_SUPPRESS) {
			ret = false;
		} else {
			long beg = 0;
			
			try {
				beg = DateUtils.parseDate(itemData.mBeginTime, "yyyy-MM-dd HH:mm:ss").getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				beg = Integer.MAX_VALUE;
			}
			if (beg > startTime + elapsed + delay) {
				ret = false;
			} else {
				ret = true;
			}
		}
		return ret;
	}

	final class LiveUpdateReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			Logger.log("LiveTimeManager", "LiveUpdateReceiver");
			if (listener != null) {
				listener.onLiveUpdate();
			}
		}
	}

	final class LiveRefreshReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			Logger.log("LiveTimeManager", "LiveRefreshReceiver");
			if (listener != null) {
				listener.onLiveRefresh();
			}
			// Rescheduling after each refresh moves the alarm on to the next begin time in turn.
			scheduleRefresh();
		}
	}

	public interface LiveTimeListener {
		public void onLiveRefresh();
		public void onLiveUpdate();
	}
}
