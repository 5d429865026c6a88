/*
 * Request task that holds a partial wake lock from onStart until onFinish, keeping the CPU running
 * while the request runs.
 */
package com.sina.sinavideo.core.upload;

import android.content.Context;
import android.os.PowerManager;

import com.sina.sinavideo.core.http.HttpHandlerImpl;
import com.sina.sinavideo.interfaces.http.RequestTask;

public final class UploadWakeLockTask<T> extends HttpHandlerImpl.ConnectTask<T> {
	
	PowerManager.WakeLock wakeLock = null;  
	
	/**
	 * 用于获取系统服务
	 */
	Context context;

	public UploadWakeLockTask(HttpHandlerImpl httpHandlerImpl, final RequestTask<T> request, Context context) {
		// The qualified super call binds this task to the given handler, because ConnectTask is an
		// inner class of HttpHandlerImpl.
		httpHandlerImpl.super(request);
		this.context = context;
	}

	@Override
	public final void onStart() {
		super.onStart();
		// The null check stops a repeated onStart from acquiring a second lock; context must still
		// be set at this point.
		if (wakeLock == null) {
			PowerManager pManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UploadRunnable");
			wakeLock.acquire();
		}
	}

	@Override
	public final void onFinish() {
		super.onFinish();
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		context = null;
	}
}
