/*
 * Tells whether a path lies under the external storage directory, counting it only while that
 * storage is mounted.
 */
package com.sina.sinavideo.sdk.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件系统和操作工具类
 */
public final class StorageUtil {
		
	/**
	 * 是否为SD卡文件
	 */
	public static boolean isSdcardPath(final String path) {
		boolean result = false;
		File sdcard = Environment.getExternalStorageDirectory();
		// This is a plain string-prefix test and needs a non-null path. The two other branches
		// both return false, so http paths and all other paths are false.
		if (isSdcardReady() && sdcard != null && path.startsWith(sdcard.getAbsolutePath())) {
			result = true;
		} else if (path.startsWith("http")) {
			result = false;
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * 是否已加载SD卡
	 */
	private static boolean isSdcardReady() {
		boolean sdcardIsMounted = false;
		// An exception from the storage-state query is logged and treated as not mounted.
		try {
			sdcardIsMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		} catch (Exception e) {
			VDLog.error("VDVideoUtil", "isSdcardReady had exception!", e);
		}
		return sdcardIsMounted;
	}
	
}
