/*
 * Base Activity that, on destruction, unregisters its local broadcast receiver if one was set, and
 * cancels its pending requests in RequestCache when the activity is itself a
 * VDBaseRequestDelegate. The inner receiver walks a map from extras keys to listener sets and
 * reads a VDPermanent from each key the broadcast carries.
 */
package com.sina.sinavideo.core.v2.struct;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.sina.sinavideo.core.v2.util.AppContext;

import java.util.Map;
import java.util.Set;

public class VDBaseActivity extends Activity {
	
	private VDPermanentReceiver permanentReceiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if (permanentReceiver != null) {
			LocalBroadcastManager.getInstance(AppContext.getInstance().appContext)
			.unregisterReceiver(permanentReceiver);
		}
		
		// Only an activity that is itself a delegate can have requests registered under it in
		// RequestCache.
		if (this instanceof VDBaseRequest.VDBaseRequestDelegate) {
			RequestCache.getInstance().cancelAll((VDBaseRequest.VDBaseRequestDelegate) this);
		}
		super.onDestroy();
	}
	
	protected class VDPermanentReceiver extends BroadcastReceiver {
		
		private Map<String, Set<VDPermanentListener>> listeners;

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final Bundle bundle = intent.getExtras();
			if (listeners == null || bundle == null) {
				return;
			}

			for (String key : listeners.keySet()) {
				// A key missing from the extras yields null, and that key is skipped.
				final VDPermanent permanent = (VDPermanent) bundle.get(key);
				if ((listeners != null) && (permanent != null)) {
					for (VDPermanentListener listener : listeners.get(key)) {
						VDBaseModel model = permanent.data;
					}
				}
			}
		}
	}

}
