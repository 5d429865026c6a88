/*
 * Application base that wires up shared services. attachBaseContext stores the context in
 * AppContext before anything else runs; onCreate builds the HTTP executor, hands it to
 * RequestCache and uses it to set up ImageLoader. On termination it submits local and remote tasks
 * through PermanentManager, and on low memory it restores them all; service errors in both are
 * only printed.
 */
package com.sina.sinavideo.core.v2.struct;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.sina.sinavideo.core.cache.ImageLoader;
import com.sina.sinavideo.core.http.HttpHandlerImpl;
import com.sina.sinavideo.core.v2.service.VDServiceException;
import com.sina.sinavideo.core.v2.util.AppContext;
import com.sina.sinavideo.interfaces.http.RequestExecutor;
import com.sina.sinavideo.util.toast.ToastHelper;

public class VDBaseApplication extends Application {
	
	public RequestExecutor requestExecutor = null;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set here, the earliest point in the lifecycle, because singletons such as
		// VDRemoteServiceClient and VDCacheDatabase read AppContext.appContext when they are first
		// built.
		AppContext.getInstance().setContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		requestExecutor = new HttpHandlerImpl(this) {};
		RequestCache.getInstance().requestExecutor = requestExecutor;
		ToastHelper.getInstance(this);
		ImageLoader.getInstance(this, requestExecutor);
	}

	@Override
	public void onTerminate() {
		try {
			PermanentManager.getInstance().submitLocalTasksAndStop();
			PermanentManager.getInstance().submitRemoteTasksAndUnbind();
		} catch (VDServiceException e) {
			e.printStackTrace();
		}
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			PermanentManager.getInstance().restoreAll();
		} catch (VDServiceException e) {
			e.printStackTrace();
		}
	}

	@TargetApi(14)
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
