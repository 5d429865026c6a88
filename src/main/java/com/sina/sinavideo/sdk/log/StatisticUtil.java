/*
 * Builds statistics log lines as strings and keeps the static app, device and session data they
 * share. Each line starts with SystemClock.elapsedRealtime(), then <=>lid= and the log id, then
 * &name=value pairs. buildBaseLog supplies the common lid, net, sid and ts part that every builder
 * except buildModuleStartLog starts with. init must run first to set the context, package, version
 * and device id, and refreshSessionTime changes the session part of sid for all later lines. Where
 * a value goes through urlEncode, an empty or null value ends up as the text null in the line.
 */
package com.sina.sinavideo.sdk.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sina.sinavideo.sdk.utils.AppInfo;
import com.sina.sinavideo.sdk.utils.VDLog;
import com.sina.sinavideo.sdk.utils.SystemUtils;

import java.net.URLEncoder;

public final class StatisticUtil {

    /**
     * Both are set by init; until then they are empty, which urlEncode writes as null.
     */
    private static String versionName = "";
    private static String packageName = "";
    /**
     * Null until init, then the given uuid, or -1 when it is empty; it is the first part of sid.
     */
    private static String deviceId = null;

    /**
     * Shared by every line's sid. It is set by refreshSessionTime, or lazily by the first base
     * log.
     */
    public static String sessionTime;

    /**
     * Null until init. While it is null, buildBaseLog writes kSVPNotReachable and never calls
     * getAvailableNetworkInfo.
     */
    private static Context context = null;
    /**
     * No method of this class assigns it, so it stays empty and base info lines carry uid=null.
     */
    private static String userId = "";

    /**
     * The package name falls back to a fixed name when the context is null; the version comes from
     * AppInfo either way.
     */
    public static void init(Context _context, String uuid) {
        context = _context;
        packageName = context == null ? "com.sina.sinavideo" : context
                .getPackageName();
        versionName = AppInfo.getInstance().getVersionName();
        deviceId = uuid;
        if (TextUtils.isEmpty(uuid)) {
            VDLog.w(StatisticUtil.class.getSimpleName(), "请传入weibo api 中的 deviceId!");
            deviceId = "-1";
        }
        VDLog.i(StatisticUtil.class.getSimpleName(), "init == mPackageName = "
                + packageName + " --  mVersionName = " + versionName
                + " -- mDeviceID = " + deviceId);
    }

    /**
     * Starts a new session for sid; reportEvent calls it when a new item starts.
     */
    public static void refreshSessionTime() {
        sessionTime = SystemUtils.formatTime(System.currentTimeMillis(), false);
    }

    /**
     * 获得可用的连接，没有可用连接时返回 null
     **/
    private static NetworkInfo getAvailableNetworkInfo() {
        // Needs a non-null context; buildBaseLog calls it only after checking that.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        try {
            networkInfo = manager.getActiveNetworkInfo();
            // Null results cover no active network, a network that is not available, and any
            // exception from the manager.
            if (networkInfo != null && networkInfo.isAvailable()) {
                return networkInfo;
            } else {
                networkInfo = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            networkInfo = null;
        }
        return networkInfo;
    }

    /**
     * The shared head is elapsed ms, <=>lid=, the log id, then net, sid and ts.
     */
    private static String buildBaseLog(String vid, int logId) {
        StringBuffer sb = new StringBuffer();

        sb.append(SystemClock.elapsedRealtime());
        sb.append("<=>lid=");
        sb.append(logId);
        sb.append("&net=");
        // net stays empty when no network is available, so that case is written as net=null. A
        // null context, or a type other than Wi-Fi or mobile, writes kSVPNotReachable.
        String net = "";
        if (context == null) {
            net = "kSVPNotReachable";
        } else {
            NetworkInfo networkInfo = getAvailableNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    net = "kSVPReachableViaWiFi";
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    net = "kSVPReachableViaWWAN";
                } else {
                    net = "kSVPNotReachable";
                }
            }
        }
        sb.append(urlEncode(net));

        sb.append("&sid=");
        // Starts the session lazily if no new item has refreshed it yet.
        if (null == sessionTime) {
            refreshSessionTime();
        }
        // The three parts are joined with colons and encoded together: device -1 and video abc
        // give -1%3Aabc%3A followed by the encoded session time.
        sb.append(urlEncode(deviceId + ":" + vid + ":" + sessionTime));

        sb.append("&ts=");
        sb.append(SystemUtils.formatTime(System.currentTimeMillis(), true));
        return sb.toString();
    }

    /**
     * Adds app, version, the live flag nst, video, device and system details, log version 1.0.1
     * and platform android to the base head.
     */
    public static String buildBaseInfoLog(String vid, String nst) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseLog(vid,
                Statistic.SVPLogIDS.SVPLogIDBaseInfo.index()));
        sb.append("&app=");
        sb.append(urlEncode(packageName));
        sb.append("&av=");
        sb.append(urlEncode(versionName));

        sb.append("&nst=");
        sb.append(urlEncode(nst));

        sb.append("&vid=");
        sb.append(urlEncode(vid));
        sb.append("&did=");
        sb.append(urlEncode(SystemUtils.getDeviceId()));
        sb.append("&dsys=");
        sb.append(urlEncode(SystemUtils.getSystemVersion()));
        sb.append("&dtype=");
        sb.append(urlEncode(SystemUtils.getDeviceType()));
        sb.append("&logsv=");
        sb.append("1.0.1");
        sb.append("&uid=");
        sb.append(urlEncode(userId));
        sb.append("&pt=");
        sb.append("android");
        return sb.toString();
    }

    public static String buildFirstFrameLog(String vid, String tt, String lst,
            String srt, String bft) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseLog(vid,
                Statistic.SVPLogIDS.SVPLogIDVideoFirstFrame.index()));
        sb.append("&tt=");
        sb.append(urlEncode(tt));

        sb.append("&lst=");
        sb.append(urlEncode(lst));

        sb.append("&srt=");
        sb.append(urlEncode(srt));

        sb.append("&bft=");
        sb.append(urlEncode(bft));
        return sb.toString();
    }

    /**
     * Unlike the end line, these values are appended as given, with no escaping, and a null shows
     * as null.
     */
    public static String buildBufferEmptyStartLog(String vid, String ct,
            String tt, String qual, String eid) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseLog(vid,
                Statistic.SVPLogIDS.SVPLogIDVideoBufferEmptyStart.index()));
        sb.append("&ct=");
        sb.append(ct);

        sb.append("&tt=");
        sb.append(tt);

        sb.append("&qual=");
        sb.append(qual);

        sb.append("&eid=");
        sb.append(eid);

        sb.append("&evt=");
        sb.append("sbuffer");
        return sb.toString();
    }

    public static String buildBufferEmptyEndLog(String vid, String ct,
            String tt, String qual, String eid, String tdiff) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseLog(vid,
                Statistic.SVPLogIDS.SVPLogIDVideoBufferEmptyEnd.index()));
        sb.append("&ct=");
        sb.append(urlEncode(ct));

        sb.append("&tt=");
        sb.append(urlEncode(tt));

        sb.append("&qual=");
        sb.append(urlEncode(qual));

        sb.append("&eid=");
        sb.append(urlEncode(eid));

        sb.append("&tdiff=");
        sb.append(urlEncode(tdiff));

        sb.append("&evt=");
        sb.append("ebuffer");
        return sb.toString();
    }

    /**
     * Casting null to String makes append write the text null, so etype, edomain and einfo each
     * read null.
     */
    public static String buildFailLog(String vid) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseLog(vid,
                Statistic.SVPLogIDS.SVPLogIDVideoFail.index()));
        sb.append("&etype=");
        sb.append((String) null);

        sb.append("&edomain=");
        sb.append((String) null);

        sb.append("&einfo=");
        sb.append((String) null);

        return sb.toString();
    }

    /**
     * Like the no-content and real mp4 failures below, it shares the lid of buildFailLog and
     * differs only by logsubid.
     */
    public static String buildM3u8ParseFailLog(String vid) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseLog(vid,
                Statistic.SVPLogIDS.SVPLogIDVideoFail.index()));
        sb.append("&logsubid=");
        sb.append(Statistic.SVPLogSubIDS.SVPLogIDVideoELiveParseM3u8.index());
        return sb.toString();
    }

    public static String buildNoContentFailLog(String vid) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseLog(vid,
                Statistic.SVPLogIDS.SVPLogIDVideoFail.index()));
        sb.append("&logsubid=");
        sb.append(Statistic.SVPLogSubIDS.SVPLogIDVideoELiveParseNoContent
                .index());
        return sb.toString();
    }

    /**
     * extend carries the URL list that reportError joins with ||.
     */
    public static String buildRealMp4FailLog(String vid, String extend) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseLog(vid,
                Statistic.SVPLogIDS.SVPLogIDVideoFail.index()));
        sb.append("&logsubid=");
        sb.append(Statistic.SVPLogSubIDS.SVPLogIDVideoENoliveGetRealMp4
                .index());
        sb.append("&extend=");
        sb.append(urlEncode(extend));
        return sb.toString();
    }

    public static String buildPauseLog(String vid, String ct) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseLog(vid,
                Statistic.SVPLogIDS.SVPLogIDVideoPause.index()));
        sb.append("&ct=");
        sb.append(urlEncode(ct));

        sb.append("&evt=");
        sb.append("pause");
        return sb.toString();
    }

    /**
     * bt is the pause position in ms and pt the pause length in whole seconds, as reportEvent
     * computes them.
     */
    public static String buildResumeLog(String vid, String bt, String pt) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseLog(vid,
                Statistic.SVPLogIDS.SVPLogIDVideoResume.index()));
        sb.append("&bt=");
        sb.append(urlEncode(bt));

        sb.append("&pt=");
        sb.append(urlEncode(pt));

        sb.append("&evt=");
        sb.append("resume");
        return sb.toString();
    }

    /**
     * drf and drt are appended without urlEncode; reportEvent passes whole seconds.
     */
    public static String buildDragLog(String vid, String drf, String drt) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseLog(vid,
                Statistic.SVPLogIDS.SVPLogIDVideoDrag.index()));
        sb.append("&drf=");
        sb.append(drf);
        sb.append("&drt=");
        sb.append(drt);
        return sb.toString();
    }

    /**
     * Writes its own head with no net or sid, so the line carries no video id.
     */
    public static String buildModuleStartLog(String plc) {
        StringBuffer sb = new StringBuffer();

        sb.append(SystemClock.elapsedRealtime());
        sb.append("<=>lid=");
        sb.append(Statistic.SVPLogIDS.SVPLogIDModuleStart.index());

        sb.append("&plc=");
        sb.append(urlEncode(plc));

        sb.append("&app=");
        sb.append(urlEncode(packageName));

        sb.append("&av=");
        sb.append(urlEncode(versionName));

        sb.append("&did=");
        sb.append(urlEncode(SystemUtils.getDeviceId()));
        sb.append("&dsys=");
        sb.append(urlEncode(SystemUtils.getSystemVersion()));
        sb.append("&dtype=");
        sb.append(urlEncode(SystemUtils.getDeviceType()));
        sb.append("&logsv=");
        sb.append(urlEncode("1.0.1"));

        sb.append("&ts=");
        sb.append(SystemUtils.formatTime(System.currentTimeMillis(), true));
        return sb.toString();
    }

    public static String buildPlayLog(String vid, String title, String url) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseLog(vid,
                Statistic.SVPLogIDS.SVPLogIDVideoPlay.index()));
        sb.append("&title=");
        sb.append(urlEncode(title));

        sb.append("&url=");
        sb.append(urlEncode(url));
        return sb.toString();
    }

    public static String buildStopLog(String vid, String ct) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseLog(vid,
                Statistic.SVPLogIDS.SVPLogIDVideoStop.index()));
        sb.append("&ct=");
        sb.append(urlEncode(ct));
        return sb.toString();
    }

    public static String buildPreTimeLog(String vid, String prt) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseLog(vid,
                Statistic.SVPLogIDS.SVPLogIDVideoPretime.index()));
        sb.append("&prt=");
        sb.append(urlEncode(prt));

        return sb.toString();
    }

    /**
     * entb is the int code from reportEvent (0 or 1), and entid is a wall-clock ms string.
     */
    public static String buildBackgroundLog(String vid, int entb, String entid) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseLog(vid,
                Statistic.SVPLogIDS.SVPLogIDVideoBackground.index()));
        sb.append("&entb=");
        sb.append(entb);
        sb.append("&entid=");
        sb.append(urlEncode(entid));

        return sb.toString();
    }

    /**
     * The vid appears twice: inside sid and as its own field.
     */
    public static String buildHeartBeatLog(String vid) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildBaseLog(vid,
                Statistic.SVPLogIDS.SVPLogIDVideoHeartBeat.index()));
        sb.append("&vid=");
        sb.append(urlEncode(vid));
        return sb.toString();
    }

    /**
     * Empty or null input returns null, which StringBuffer.append writes as the text null.
     * Otherwise it uses the one-argument URLEncoder.encode, e.g. a b:c becomes a+b%3Ac, with
     * letters, digits, dots and hyphens kept. If encoding throws, the raw string is returned.
     */
    private static String urlEncode(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String s = str;
        try {
            s = URLEncoder.encode(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

}
