/*
 * Hands each sent intent to the matching receivers before sendBroadcast returns, unlike the
 * support library, which queues it for the main thread unless sendBroadcastSync is used.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's in-process broadcasts (the support library is not served
 * here): receivers registered here get the intents sent here, on the caller's thread.
 */
public final class LocalBroadcastManager {

	private static LocalBroadcastManager instance;

	private final Context context;
	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	private final List<IntentFilter> filters = new ArrayList<IntentFilter>();

	private LocalBroadcastManager(Context context) {
		this.context = context;
	}

	public static synchronized LocalBroadcastManager getInstance(Context context) {
		if (instance == null) {
			instance = new LocalBroadcastManager(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		receivers.add(receiver);
		filters.add(filter);
	}

	public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		int i;
		while ((i = receivers.indexOf(receiver)) >= 0) {
			receivers.remove(i);
			filters.remove(i);
		}
	}

	public boolean sendBroadcast(Intent intent) {
		List<BroadcastReceiver> matched = new ArrayList<BroadcastReceiver>();
		synchronized (this) {
			for (int i = 0; i < receivers.size(); i++) {
				if (filters.get(i).match(context.getContentResolver(), intent, false, "") >= 0) {
					matched.add(receivers.get(i));
				}
			}
		}
		for (BroadcastReceiver receiver : matched) {
			receiver.onReceive(context, intent);
		}
		return !matched.isEmpty();
	}
}
