/*
 * Forwards playback events, performance marks and errors as fixed integer codes to a LogDelegate
 * built when the singleton is constructed. The delegate is a StatisticReporter loaded by
 * reflection. If building it fails, logger stays null and every report method does nothing.
 * formatTime separately turns a millisecond count into a seconds.milliseconds string.
 */
package com.sina.sinavideo.sdk.utils;

import android.content.Context;

import com.sina.sinavideo.sdk.log.StatisticReporter;

import dalvik.system.PathClassLoader;

/**
 * SDK日志记录类
 */
public final class SdkLogger {
	
	/**
	 * 记录方法代理接口 
	 */
	public interface LogDelegate {
		/**
		 * The methods below send event codes 2, 3, 4, 6, 8 and 13, performance codes 1 to 3, and
		 * error codes 1 to 4.
		 */
		void reportEvent(int event);
		
		void reportPerformance(int event);
		
		void reportError(int error);
	}

	/** 日志记录器 */
	private LogDelegate logger = null;
	
	private final String logClassName = "com.sina.sinavideo.sdk.log.VDSinaSDKLog";
	
	/**
	 * 单例
	 */
	static final class Holder {   
        /**
         * The holder class is initialised on the first getInstance call. The ContextProvider
         * context must already be set by then, or this single instance keeps a null logger for
         * good.
         */
        static SdkLogger instance = new SdkLogger();   
    }
	
	public SdkLogger() {
		logger = createLogger();
	}
	
	/**
	 * 创建一个日志记录器，失败时返回null
	 */
	private static LogDelegate createLogger() {
		LogDelegate logger = null;
		
		try {
			Context context = ContextProvider.Holder.instance.getContext();
			String apkPath = context.getApplicationInfo().sourceDir;
			ClassLoader parentClassLoader = context.getClassLoader();
			
			//通过反射加载日志记录类
			PathClassLoader classLoader = new PathClassLoader(apkPath, parentClassLoader);
			
			// The class is looked up through a new loader over the app's own APK, with the app
			// loader as parent. Any failure, such as no context before a video view set one, leaves
			// the logger null.
			StatisticReporter reporter = (StatisticReporter) Class.forName("com.sina.sinavideo.sdk.log.StatisticReporter", true, classLoader).newInstance();
			
			// The reporter is started with the same shared context used to locate the APK.
			reporter.start(ContextProvider.Holder.instance.getContext());
			// logger is assigned only after start returns, so an exception from start also leaves
			// it null.
			logger = reporter;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Any other failure, such as a missing context, a class that is not found or a failed
			// cast, is printed, and the method returns null.
			e.printStackTrace();
		}
		return logger;
	}
	
	/**
	 * 获取日志记录器实例
	 */
	public static SdkLogger getInstance() {
		return SdkLogger.Holder.instance;
	}
	
	public void reportPause() {
		if (logger != null) {
			logger.reportEvent(3);
		}
	}
	
	public void reportResume() {
		if (logger != null) {
			logger.reportEvent(4);
		}
	}
	
	public void reportStop() {
		if (logger != null) {
			logger.reportEvent(2);
		}
	}
	
	public void reportPlayStart() {
		if (logger != null) {
			logger.reportEvent(6);
		}
	}
	
	public void reportDrag() {
		if (logger != null) {
			logger.reportEvent(8);
		}
	}
	
	public void reportBackground() {
		if (logger != null) {
			logger.reportEvent(13);
		}
	}
	
	public void reportBufferStart() {
		if (logger != null) {
			logger.reportPerformance(1);
		}
	}
	
	public void reportBufferEnd() {
		if (logger != null) {
			logger.reportPerformance(2);
		}
	}
	
	public void reportPrepareTime() {
		if (logger != null) {
			logger.reportPerformance(3);
		}
	}

	public void reportFail() {
		if (logger != null) {
			logger.reportError(1);
		}
	}
	
	public void reportM3u8ParseFail() {
		if (logger != null) {
			logger.reportError(2);
		}
	}
	
	public void reportNoContentFail() {
		if (logger != null) {
			logger.reportError(4);
		}
	}
	
	public void reportRealMp4Fail() {
		if (logger != null) {
			logger.reportError(3);
		}
	}

	/**
	 * 获取时间显示字串（秒.毫秒）
	 */
	public static String formatTime(long time) {
		// The digit string is padded to at least three characters so the final substring can take
		// three digits. For example, 5 becomes "005" and formats as "0.005".
		String ms = String.valueOf(time);
		// 不足三位时补零，避免截取越界
		while (ms.length() < 3) {
			ms = "0" + ms;
		}
		// Integer division gives the whole seconds, and the last three digits give the
		// milliseconds. For example, 12345 becomes "12.345".
		return time / 1000 + "." + ms.substring(ms.length() - 3);
	}

}
