/*
 * Base Activity whose only added lifecycle work is in onDestroy. There it unregisters its
 * local-broadcast receiver if one is set. When the activity itself implements
 * VDBaseRequest.VDBaseRequestDelegate, it also cancels every request RequestCache holds for it.
 * The other lifecycle overrides just pass through. The nested receiver maps intent-extra keys to
 * listener sets and, on each broadcast, reads a VDPermanent from the extras for each key it has
 * listeners for.
 */
package com.sina.sinavideo.core.v2.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.sinavideo.core.v2.struct.RequestCache;
import com.sina.sinavideo.core.v2.struct.VDBaseModel;
import com.sina.sinavideo.core.v2.struct.VDBaseRequest;
import com.sina.sinavideo.core.v2.struct.VDPermanent;
import com.sina.sinavideo.core.v2.struct.VDPermanentListener;
import com.sina.sinavideo.core.v2.util.AppContext;

import android.support.v4.content.LocalBroadcastManager;

import java.util.Map;
import java.util.Set;

public class VDBaseActivity extends Activity {
	
	/**
	 * Null unless assigned elsewhere. onDestroy unregisters it from the LocalBroadcastManager of
	 * the AppContext context, so it has to be registered with that same manager.
	 */
	private VDPermanentReceiver receiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(AppContext.getInstance().context)
								 .unregisterReceiver(receiver);
		}
		
		if (this instanceof VDBaseRequest.VDBaseRequestDelegate) {
			RequestCache.getInstance().cancelAll((VDBaseRequest.VDBaseRequestDelegate)this);
		}
		
		super.onDestroy();
	}
	
	/**
	 * 内部广播接收器
	 */
	protected class VDPermanentReceiver extends BroadcastReceiver {
		private Map<String, Set<VDPermanentListener>> listeners = null;
		
		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (listeners == null || bundle == null) {
				return;
			}
			for (String key : listeners.keySet()) {
				// Each extra found under a listened key is cast to VDPermanent, so any other type
				// stored under that key throws ClassCastException here.
				VDPermanent entity = (VDPermanent)bundle.get(key);
				if (listeners != null && entity != null) {
					for (VDPermanentListener listener : listeners.get(key)) {
						VDBaseModel data = entity.data;
					}
				}
			}
		}
	}
}
