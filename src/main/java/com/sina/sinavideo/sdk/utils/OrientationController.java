/*
 * Keeps fullscreen and lock state for video rotation and starts or stops an
 * OrientationSensorHelper to match. One shared instance comes from getInstance. setContext must
 * run before the first fullscreen change, because startListening passes the stored context to the
 * helper and enterFullscreen reads the display through it. enterFullscreen restarts listening,
 * requests landscape or portrait from the current display shape and marks orientation as enabled.
 * exitFullscreen hands rotation back to the sensor. release clears the shared instance, so the
 * next getInstance call builds a fresh one.
 */
package com.sina.sinavideo.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * 视频屏幕转动控制
 */
public final class OrientationController {
	
	private static final class SingletonHolder {   
        public static OrientationController instance = new OrientationController();
    }
	
	/** 全屏状态下的锁定状态 */
	private boolean userLocked = false;
	/** 是否全屏 */
	private boolean fullscreen = false;
	public int mode = 0;
	/** keeplandscape lock */
	private boolean sensorLocked = false;
	/** 调用enterFullscreen后为true，调用exitFullscreen后为false */
	private boolean orientationEnabled = false;
	private OrientationSensorHelper helper = null;
	private Context context = null;
	
	public OrientationController() {
		if (helper == null) {
			helper = new OrientationSensorHelper();
		}
	}
	
	/**
	 * 是否全屏
	 */
	public final void setFullscreen(boolean value) {
		if (value) {
			startListening();
		} else {
			stopListening();
		}
		this.fullscreen = value;
	}
	
	/**
	 * 是否全屏
	 */
	public boolean isFullscreen() {
		return this.fullscreen;
	}
	
	/**
	 * 设置KeepLandscapeLock
	 */
	public final void setSensorLocked(boolean value) {
		// sensorLocked is always updated, but userLocked only follows it while fullscreen. A lock
		// set in the small screen therefore does not become the fullscreen lock.
		this.sensorLocked = value;
		if (this.fullscreen) {
			this.userLocked = value;
		}
	}
	
	/**
	 * 返回KeepLandscapeLock
	 */
	public boolean isSensorLocked() {
		return this.sensorLocked;
	}
	
	/**
	 * 是否允许屏幕旋转
	 */
	public final boolean canRotate() {
		// Fullscreen answers from userLocked and the small screen from sensorLocked. For example,
		// locking in the small screen and then going fullscreen still allows rotation.
		if (this.fullscreen) {
			return !this.userLocked;
		} else {
			return !this.sensorLocked;
		}
	}
	
	public boolean isOrientationEnabled() {
		return this.orientationEnabled;
	}
	
	public static OrientationController getInstance() {
		// The null check is needed because release sets the holder's instance to null.
		if (OrientationController.SingletonHolder.instance == null) {
			OrientationController.SingletonHolder.instance = new OrientationController();
		}
		return OrientationController.SingletonHolder.instance;
	}

	public final void setContext(Context context) {
		if (context != null) {
			this.context = context;
		}
	}
	
	public final void release() {
		// The holder is cleared first. This instance still stops its helper and drops its helper
		// and context, so it should not be reused afterwards.
		OrientationController.SingletonHolder.instance = null;
		
		this.stopListening();
		this.helper = null;
		this.context = null;
	}
	
	private void startListening() {
		// Once enterFullscreen has set orientationEnabled, a later setFullscreen(true) does not
		// start the helper again until exitFullscreen clears the flag.
		if (!this.orientationEnabled) {
			if (helper == null) {
				helper = new OrientationSensorHelper();
			}
			helper.start(this.context);
		}
	}
	
	private void stopListening() {
		if (helper != null) {
			helper.stop();
		}
	}
	
	/**
	 * 暂停时减少电量消耗
	 */
	public final void setListenerEnabled(boolean value) {
		if (helper != null) {
			helper.setEnabled(value);
		}
	}
	
	/**
	 * 进入全屏状态
	 */
	public final void enterFullscreen() {
		// 重新开始监听，并按当前屏幕宽高设置方向
		this.stopListening();
		// This call must come before orientationEnabled is set to true below, since startListening
		// does nothing once that flag is true.
		this.startListening();
		if (this.context != null) {
			Context ctx = this.context;
			// The requested orientation follows the display's current shape. A 1920x1080 display
			// gives landscape, while 1080x1920 or a square display gives portrait.
			if ((((Activity) ctx).getWindowManager().getDefaultDisplay().getWidth()) > (((Activity) ctx)
					.getWindowManager().getDefaultDisplay().getHeight())) {
				((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		this.orientationEnabled = true;
		helper.setFullscreen(true);
	}
	
	/**
	 * 退出全屏状态
	 */
	public final void exitFullscreen() {
		// 小屏时总是开启自动切换
		ActivityOrientation.setSensorOrientation(this.context);
		this.orientationEnabled = false;
		helper.setFullscreen(false);
	}
}
