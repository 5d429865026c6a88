/*
 * Sets up the application in its main process. It loads or creates a device id, reads the Wi-Fi
 * MAC address, pushes the ids into logging and statistics, and reads the app key and channel from
 * manifest metadata. It then builds an app id and user agent from the version name and starts the
 * request, image-loading and live-time services. The public static fields are the values other
 * code reads after onCreate has run.
 */
package com.sina.sinavideotv;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.sina.deviceidjnisdk.DeviceId;
import com.sina.sinavideo.core.cache.ImageLoader;
import com.sina.sinavideo.core.v2.struct.VDBaseApplication;
import com.sina.sinavideo.sdk.log.LogConfig;
import com.sina.sinavideo.sdk.utils.AppInfo;
import com.sina.sinavideo.util.AppUtils;
import com.sina.sinavideo.util.ProcessUtils;
import com.sina.sinavideo.util.statistics.StatisticManager;
import com.sina.sinavideotv.live.LiveTimeManager;
import com.sina.sinavideotv.request.RequestCenter;
import com.umeng.analytics.MobclickAgent;

public class TVApplication extends VDBaseApplication
{
    public static  String appKey;
    public static  String channel;
    public static  String appVersion;
    public static  String sinaAppId;
    public static  String appName = "sinavideotv";
    public static String deviceId;
    public static String realDeviceId;
    public static String macAddress;
    
    @Override
    public void onCreate ()
    {
        // AppInfo is set up in every process; everything after the process check runs only in the
        // process whose name equals the package name.
        super.onCreate();
        AppInfo.getInstance().init(this);
        
        String processName = ProcessUtils.getProcessName(this);
        String packageName = getPackageName();
        if (!packageName.equals(processName))
            return;
        
        // sp stays null if opening the preferences throws, and then a newly created id is never
        // saved.
        SharedPreferences sp = null;
        try {
            sp = getSharedPreferences("app_first_in", Context.MODE_PRIVATE);
            deviceId = sp.getString("sina_device_id", null);
            realDeviceId = sp.getString("sina_android_real_id", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // A new id is created when either stored value is missing, so both are rewritten together.
        if ((deviceId == null)||(realDeviceId == null)) {
        	deviceId = DeviceId.getDeviceId(this);
        
        	try {
	        	// The real id is the first 32 characters of the device id. A shorter or null id
	        	// makes substring throw; the exception is caught, nothing is saved, and
	        	// realDeviceId keeps its previous value.
	        	realDeviceId = deviceId.substring(0, 32);
		        if (sp != null) {
		        	// Each value goes through its own editor and commit.
		        	sp.edit().putString("sina_device_id", deviceId).commit();
		        	sp.edit().putString("sina_android_real_id", realDeviceId).commit();
		        }
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
        
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Colons are stripped, e.g. 00:11:22:33:44:55 becomes 001122334455. Without Wi-Fi there is
        // no address, and it stays empty.
        String mac = wifiManager.getConnectionInfo().getMacAddress();
        macAddress = mac == null ? "" : mac.replaceAll(":", "");
        
        // These receive the device id only after it has been loaded or created, so they all see
        // the same value.
        LogConfig.appName = appName;
        LogConfig.deviceId = deviceId;
        StatisticManager.init(this, deviceId);
        
        ApplicationInfo appInfo = null;
        try {
            appInfo =getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                appKey = appInfo.metaData.getString("SINA_APPKEY");
                // Bundle.getInt returns 0 for a missing key, so an absent channel becomes "0".
                channel = String.valueOf(appInfo.metaData.getInt("SINA_CHANNEL"));
            }
        }catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        appVersion =  AppUtils.getVersionName(this);
        // The version has its dots removed and is placed between fixed digits. For example,
        // "2.1.0" becomes "210", which gives "7921095010".
        sinaAppId = String.format( "79%1$s95010",appVersion.replaceAll("\\.", ""));
        
        RequestCenter.getInstance().init(this);
        // RequestCenter is initialised first. The user agent combines the app name, version,
        // Android release and device model, for example "sinavideotv/2.1.0 android/4.4.2/<model>".
        requestExecutor.setUserAgent( appName + "/" + appVersion + " android" + "/" + Build.VERSION.RELEASE + "/" + Build.MODEL);
        
        ImageLoader.getInstance(this, requestExecutor).switchToQueue();
        MobclickAgent.openActivityDurationTrack(false);
        
        LiveTimeManager.getInstance().init(this);
    }
    
    @Override
    public void onTerminate(){
        super.onTerminate();
        ImageLoader.getInstance().clear();
        LiveTimeManager.getInstance().release();
    }
}
