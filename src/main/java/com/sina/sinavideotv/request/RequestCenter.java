/*
 * Builds the app's server requests and enqueues them through RequestCache. A single eagerly
 * created instance is initialised once with a Context: init measures the screen and formats a
 * shared query string of app, device and screen parameters, plus a statistics URL. Each request
 * method fills a VDRequestStruct with a path, cache key, save type and cache type. It then
 * enqueues the struct together with a parser and the caller's delegate. buildUrl joins a fixed
 * base address, the formatted path and the shared query string, so init must run before any
 * instance request method.
 */
package com.sina.sinavideotv.request;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.sina.sinavideo.core.v2.struct.VDBaseModel;
import com.sina.sinavideo.core.v2.struct.VDBaseRequest;
import com.sina.sinavideo.core.v2.struct.VDRequestStruct;
import com.sina.sinavideo.core.v2.struct.VDRequestStruct.eVDBaseRequestRawDataType;
import com.sina.sinavideo.core.v2.struct.VDRequestStruct.eVDRequestStructCacheType;
import com.sina.sinavideo.core.v2.struct.VDRequestStruct.eVDRequestStructSaveType;
import com.sina.sinavideo.core.v2.struct.RequestCache;
import com.sina.sinavideo.util.Logger;
import com.sina.sinavideotv.TVApplication;
import com.sina.sinavideotv.channel.ChannelDataParser;
import com.sina.sinavideotv.live.LiveMainDataParser;
import com.sina.sinavideotv.livedetail.ChatListParser;
import com.sina.sinavideotv.picked.PickedMainParser;

import java.net.URLEncoder;

public final class RequestCenter {

	/**
	 * Created at class load, so getInstance never returns null, but the fields stay unset until
	 * init runs.
	 */
	private static RequestCenter instance = new RequestCenter();
	private String baseParams;
	private String dauUrl;

	/**
	 * Used only to fill the screen parameter of the query string.
	 */
	private int screenWidth;
	private int screenHeight;

	private Context context;

	public static RequestCenter getInstance() {
		return instance;
	}

	public final void init(Context context) {
		this.context = context;

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// With no default display, the metrics keep their zero defaults and the query reports
		// screen=0X0.
		if (display != null) {
			display.getMetrics(metrics);
		}
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// The positional arguments fill in this order: key, app version, device id, MAC address,
		// model, width and height. A 1920 by 1080 screen gives screen=1920X1080.
		baseParams = "version=v1.0&channelid=E1&platform=tv&appkey=%1$s&appversion=%2$s&did=%3$s"
				+ "&sdkdid=%4$s&device=%5$s&screen=%6$dX%7$d";
		// The model string is URL-encoded so characters such as spaces can sit in the query
		// string.
		baseParams = String.format(baseParams, TVApplication.appKey, TVApplication.appVersion,
				TVApplication.realDeviceId, TVApplication.macAddress, URLEncoder.encode(Build.MODEL),
				screenWidth, screenHeight);
        Logger.log("VDRequestCenter", baseParams);

		dauUrl = "http://api.vendor.example/util/client_dau.json?uid=%1$s&wm=%2$s" + "&from=%3$s&chwm=%4$s&ssouid=0&sdkdid=%5$s";
		// The fixed "b244" fills wm, and the MAC address serves as sdkdid here as it does in the
		// base parameters.
		dauUrl = String.format(dauUrl, TVApplication.deviceId, "b244",
				TVApplication.sinaAppId, TVApplication.channel, TVApplication.macAddress);
        Logger.log("VDRequestCenter", dauUrl);
	}

	/**
	 * The path is formatted first and then placed between the base address and the base
	 * parameters, so each raw path must end in "?" or "&". For "/getContent.php?cardid=%1$d&" with
	 * 7, the tail becomes "/getContent.php?cardid=7&version=v1.0&channelid=E1…".
	 */
	private String buildUrl(String rawUrl, Object... args) {
		String parameters = String.format(rawUrl, args);
		String result = "http://side.video.vendor.example/sourceProgram/tv" + parameters + baseParams;
        Logger.log("VDRequestCenter", result);
		return result;
	}

	public final void sendStatistic() {
		// One EmptyRequest serves as both parser and delegate, so the statistics response is
		// parsed to null and both callbacks ignore it.
		EmptyRequest empty = new EmptyRequest();
		VDRequestStruct requestStruct = new VDRequestStruct();
		requestStruct.path = dauUrl;
		requestStruct.key = "StatisticRequest";
		// Nothing is saved or cached for this statistics request.
		requestStruct.saveType = eVDRequestStructSaveType.SaveNothing;
		requestStruct.cacheType = eVDRequestStructCacheType.Nothing;
		RequestCache.getInstance().enqueue(empty, requestStruct, empty); // 发送统计数据
	}

	/**
	 * 精选首页服务请求.
	 * 
	 * @param callback
	 */
	public final void requestPicked(VDBaseRequest.VDBaseRequestDelegate callback) {
		// The home page list is saved to file and kept in the global cache under a single fixed
		// key.
		final PickedMainParser parser = new PickedMainParser();
		VDRequestStruct requestStruct = new VDRequestStruct();
		requestStruct.path = buildUrl("/getCarefullyChosen.php?");
		requestStruct.key = "PickedMainRequest";
		requestStruct.saveType = eVDRequestStructSaveType.SaveToFile;
		requestStruct.cacheType = eVDRequestStructCacheType.Global;
		RequestCache.getInstance().enqueue(parser, requestStruct, callback);
	}

	/**
	 * 更多频道页服务请求.
	 * 
	 * @param cardId
	 * @param callback
	 */
	public final void requestChannel(int cardId, VDBaseRequest.VDBaseRequestDelegate callback) {
		final ChannelDataParser parser = new ChannelDataParser();
		final VDRequestStruct requestStruct = new VDRequestStruct();
		requestStruct.path = buildUrl("/getContent.php?cardid=%1$d&", cardId);
		// The key carries the card id, so each card gets its own cache entry: card 7 is stored as
		// "ChannelRequest7".
		requestStruct.key = "ChannelRequest" + cardId;
		requestStruct.saveType = VDRequestStruct.eVDRequestStructSaveType.SaveToFile;
		requestStruct.cacheType = eVDRequestStructCacheType.Global;
		RequestCache.getInstance().enqueue(parser, requestStruct, callback);
	}

	/**
	 * 直播家目录页服务请求.
	 * 
	 * @param cacheGlobally
	 * @param callback
	 */
	public final void requestLive(boolean cacheGlobally, VDBaseRequest.VDBaseRequestDelegate callback) {
		// Has the same shape as the picked request, except for the caller-chosen cache type below.
		final LiveMainDataParser parser = new LiveMainDataParser();
		VDRequestStruct requestStruct = new VDRequestStruct();
		requestStruct.path = buildUrl("/getLiveList.php?");
		requestStruct.key = "LiveMainRequest";
		requestStruct.saveType = eVDRequestStructSaveType.SaveToFile;
		// cacheGlobally true keeps the live list in the global cache. With false, it is never cached.
		if (cacheGlobally) {
			requestStruct.cacheType = eVDRequestStructCacheType.Global;
		} else {
			requestStruct.cacheType = eVDRequestStructCacheType.Nothing;
		}
		RequestCache.getInstance().enqueue(parser, requestStruct, callback);
	}

	/**
	 * Sent as the size parameter of each chat history query.
	 */
	public final static int PAGE_SIZE = 20;

	/** 直播聊天记录服务请求 */
	public static void requestChatList(String channel, String seq, VDBaseRequest.VDBaseRequestDelegate callback) {
		// Static and independent of baseParams, so it works even before init. The URL is built
		// directly from channel, seq and PAGE_SIZE. Every chat query shares the key
		// "ChatListRequest" and is neither saved nor cached.
		final ChatListParser parser = new ChatListParser();
		VDRequestStruct requestStruct = new VDRequestStruct();
		requestStruct.path = String.format("http://webchat.msg.video.vendor.example/comet/query.json?channel=%1$s&seq=%2$s&size=%3$d",
				channel, seq, PAGE_SIZE);
		requestStruct.key = "ChatListRequest";
		requestStruct.saveType = eVDRequestStructSaveType.SaveNothing;
		requestStruct.cacheType = eVDRequestStructCacheType.Nothing;
		RequestCache.getInstance().enqueue(parser, requestStruct, callback);
	}

	/**
	 * A non-static inner class, so each instance holds its RequestCenter. parse always returns
	 * null, and both delegate callbacks are empty.
	 */
	public final class EmptyRequest extends VDBaseRequest implements VDBaseRequest.VDBaseRequestDelegate {

		@Override
		protected final VDBaseModel parse(Object rawData, eVDBaseRequestRawDataType dataType) throws Exception {
			return null;
		}

		@Override
		public final void onSuccess(VDRequestStruct requestStruct) {
		}

		@Override
		public final void onError(VDRequestStruct requestStruct) {
		}

	}

}
