/*
 * Application subclass that sets up process-wide singletons. attachBaseContext initializes
 * AppContext before onCreate runs, so code that reads AppContext.getInstance().context, such as
 * VDBaseConfig, works from onCreate on. onCreate builds one HttpHandlerImpl, hands that same
 * executor to RequestCache and ImageLoader, and initializes ToastHelper. onTerminate and
 * onLowMemory drive PermanentManager and print any VDServiceException instead of passing it on.
 */
package com.sina.sinavideo.core.v2.base;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.sina.sinavideo.core.cache.ImageLoader;
import com.sina.sinavideo.core.http.HttpHandlerImpl;
import com.sina.sinavideo.core.v2.service.VDServiceException;
import com.sina.sinavideo.core.v2.struct.PermanentManager;
import com.sina.sinavideo.core.v2.struct.RequestCache;
import com.sina.sinavideo.core.v2.util.AppContext;
import com.sina.sinavideo.interfaces.http.RequestExecutor;
import com.sina.sinavideo.util.toast.ToastHelper;

public class VDBaseApplication extends Application {
	
	/** 全局网络请求代理 */
	public RequestExecutor delegate = null;
	
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Application#attachBaseContext(android.content.Context)
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		AppContext.getInstance().init(base);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		delegate = new HttpHandlerImpl(this) {};
		
		// RequestCache sends its requests through this field, so it must be set before any request
		// is made; it shares the executor kept in delegate.
		RequestCache.getInstance().requestExecutor = delegate;
		ToastHelper.getInstance(this);
		ImageLoader.getInstance(this, delegate);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Application#onTerminate()
	 */
	@Override
	public void onTerminate() {
		try {
			// Both calls share one try block, so if stopping the local tasks throws, the remote
			// tasks are not submitted and unbound.
			PermanentManager.getInstance().submitLocalTasksAndStop();
			PermanentManager.getInstance().submitRemoteTasksAndUnbind();
		} catch (VDServiceException e) {
			e.printStackTrace();
		}
		super.onTerminate();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Application#onLowMemory()
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		try {
			PermanentManager.getInstance().restoreAll();
		} catch (VDServiceException e) {
			e.printStackTrace();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Application#onTrimMemory(int)
	 */
	@Override
	@TargetApi(14)
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Application#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
