/*
 * Base activity for screens that load data through the shared RequestCache and act as its
 * delegate. onCreate fetches the cache singleton, and onDestroy cancels every request registered
 * with this activity. The final onSuccess and onError callbacks hand results to the subclass's
 * onDataReceived or onDataFailed. Subclasses enqueue requests with this activity as delegate
 * between those two lifecycle points.
 */
package com.sina.sinavideotv.request;

import android.os.Bundle;

import com.sina.sinavideo.core.v2.struct.VDBaseActivity;
import com.sina.sinavideo.core.v2.struct.VDBaseRequest;
import com.sina.sinavideo.core.v2.struct.VDRequestStruct;
import com.sina.sinavideo.core.v2.struct.RequestCache;

public abstract class BaseRequestActivity extends VDBaseActivity implements
		VDBaseRequest.VDBaseRequestDelegate {

	public RequestCache requestManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestManager = RequestCache.getInstance();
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
		super.onDestroy();
		// Asks the cache to drop every request that has this activity as delegate; requestManager
		// was set in onCreate.
		requestManager.cancelAll(this);
	}

	@Override
	public final void onSuccess(VDRequestStruct requestStruct) {
		try {
			// Requests with useCache set are cancelled by id before the subclass sees the result.
			cancelIfUsingCache(requestStruct);
			onDataReceived(requestStruct);
		} catch (Exception e) {
			// Exceptions thrown by the subclass handlers are printed and not rethrown.
			e.printStackTrace();
		}

	}

	@Override
	public final void onError(VDRequestStruct requestStruct) {
		try {
			cancelIfUsingCache(requestStruct);
			onDataFailed();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void cancelIfUsingCache(VDRequestStruct requestStruct) {
		if (requestStruct.useCache) {
			requestManager.cancel(this, requestStruct.requestId);
		}
	}

	public abstract void onDataReceived(VDRequestStruct requestStruct);

	public abstract void onDataFailed();
}
