/*
 * Lazily built singleton holding integer settings read from the config.prop asset. The holder
 * class creates the instance on the first getInstance call, which needs AppContext to be
 * initialized already.
 */
package com.sina.sinavideo.core.v2.base;

import android.content.res.AssetManager;

import com.sina.sinavideo.core.v2.util.AppContext;

import java.io.InputStream;
import java.util.Properties;

/**
 * 应用程序配置类
 */
public final class VDBaseConfig {
	private Properties properties = null;
	
	private static final class InstanceHolder {
		private static VDBaseConfig instance = new VDBaseConfig();
	}
	
	/**
	 * 获取VDBaseConfig单一实例
	 * @return VDBaseConfig实例对象
	 */
	public static VDBaseConfig getInstance() {
		return VDBaseConfig.InstanceHolder.instance;
	}
	
	/**
	 * 配置读取过程中的自定义异常
	 */
	public class VDBaseConfigException extends Exception {
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * 从assets中的config.prop读取配置
	 */
	public VDBaseConfig() {
		// Any failure, such as a missing asset or an unset AppContext context, is swallowed and
		// leaves properties null, so getInt then throws VDBaseConfigException.
		try {
			AssetManager assets = AppContext.getInstance().context.getAssets();
			InputStream configStream = assets.open("config.prop");
			if (configStream != null) {
				properties = new Properties();
				properties.load(configStream);
			}
		} catch (Exception e) {
		}
	}
	
	public final int getInt(String key) throws VDBaseConfigException {
		if (properties == null) {
			throw new VDBaseConfigException();
		}
		// A missing key falls back to the empty string, which Integer.valueOf rejects with
		// NumberFormatException.
		String value = properties.getProperty(key, "");
		return Integer.valueOf(value);
	}
}
