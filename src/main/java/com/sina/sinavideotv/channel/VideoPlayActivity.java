/*
 * Activity on the request base class that runs only the base setup on create and does nothing with
 * received data or failures.
 */
package com.sina.sinavideotv.channel;

import android.os.Bundle;

import com.sina.sinavideo.core.v2.struct.VDRequestStruct;
import com.sina.sinavideotv.request.BaseRequestActivity;

public class VideoPlayActivity extends BaseRequestActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onDataReceived(final VDRequestStruct rs) {
	}

	@Override
	public final void onDataFailed() {
	}

}
