/*
 * Sends analytics events through MobclickAgent, one static method per user action. Each method
 * packs its arguments into a string map and names the event, sometimes choosing the event name
 * from a boolean flag. Card-based methods turn a card index into a name through cardNames.
 */
package com.sina.sinavideotv;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsEvents {
	
	/**
	 * The position is the cardIndex used by the Picked methods: 0 gives "News" and 3 gives "Cars".
	 * Any index outside 0 to 3 throws ArrayIndexOutOfBoundsException before the event is sent.
	 */
	public static final String[] cardNames = new String[]{
		"News",
		"Ents",
		"Sports",
		"Cars"
	};
	
	/**
	 * The date string is passed through unchanged as "live_date".
	 */
	public static void trackLiveSidebarSelect(Context context, String liveDate){
		
		Map<String, String> params = new HashMap<String, String>();  
		params.put("live_date", liveDate);
		MobclickAgent.onEvent(context, "Live_Sidebar_Select", params);
	}

	public static void trackChannelVideoClick(Context context, String title){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("video_title", title);
		MobclickAgent.onEvent(context, "CHANNEL_Video_Click", params);
	}
	
	/**
	 * Carries no parameters, only the event name.
	 */
	public static void trackLiveListMove(Context context){
		
		MobclickAgent.onEvent(context, "Live_List_Move");
	}
	
	public static void trackLiveVideoClick(Context context, String title){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("video_title", title);
		MobclickAgent.onEvent(context, "Live_Video_Click", params);
	}
	
	/**
	 * For example, a cardIndex of 2 sends card_name "Sports".
	 */
	public static void trackPickedSidebarSelect(Context context, int cardIndex){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("card_name", cardNames[cardIndex]);
		MobclickAgent.onEvent(context, "Picked_Sidebar_Select", params);
	}
	
	public static void trackPickedMoreClick(Context context, int cardIndex){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("card_name", cardNames[cardIndex]);
		MobclickAgent.onEvent(context, "Picked_More_Click", params);
	}
	
	public static void trackPickedVideoClick(Context context, String title){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("video_title", title);
		MobclickAgent.onEvent(context, "Picked_Video_Click", params);
	}
	
	public static void trackPickedCardOpen(Context context,int cardIndex){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("card_name", cardNames[cardIndex]);
		MobclickAgent.onEvent(context, "Picked_Card_Open", params);
	}
	
	/**
	 * The flag becomes an action value in a single "danmu_switch" event rather than two separate
	 * event names.
	 */
	public static void trackDanmuSwitch(Context context, boolean isOpenDanmu){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", isOpenDanmu ? "open_danmu" : "close_danmu");
		MobclickAgent.onEvent(context, "danmu_switch", params);
	}
	
	/**
	 * Live and non-live pauses go to different event names, both carrying the title.
	 */
	public static void trackLivePause(Context context, boolean isLiveVideo, String title){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("video_title", title);
		MobclickAgent.onEvent(context, isLiveVideo ? "Live_Video_Pause" : "NoLive_Video_Pause", params);
	}
	
	/**
	 * Maps the resolution code to a label: 3, 2 and 1 each get their own label, and 0 keeps the
	 * default. Any other value, such as 5 or -1, also falls through to the default, so it is
	 * reported the same as 0.
	 */
	public static void trackResolutionSwitch(Context context, int resolution, String title){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("video_title", title);
		String resolutionDesc = "标清";
		if(resolution == 3){
			resolutionDesc = "3D";
		}else if(resolution == 2){
			resolutionDesc = "超清";
		}else if(resolution == 1){
			resolutionDesc = "高清";
		}else if(resolution == 0){
			resolutionDesc = "标清";
		}
		params.put("to_resolution", resolutionDesc);
		MobclickAgent.onEvent(context, "live_switch_resolution", params);
	}
	
	public static void trackLiveControllerBarShow(Context context){
		MobclickAgent.onEvent(context, "Live_Show_Controller_Bar");
	}
	
	/**
	 * The duration is sent in whole seconds, truncated. For example, 2,500 ms gives "2", and
	 * anything under 1,000 ms gives "0".
	 */
	public static void trackLiveExit(Context context, long durationMills, boolean isLiveVideo, String title){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("video_title", title);
		params.put("duration", String.valueOf(durationMills / 1000));
		MobclickAgent.onEvent(context, isLiveVideo ? "Live_Exit" : "NoLive_Exit", params);
	}
	
	public static void trackFirstFrame(Context context, boolean isLiveVideo, String title){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("video_title", title);
		MobclickAgent.onEvent(context, isLiveVideo ? "Live_First_Frame" : "NoLive_First_Frame", params);
	}
	
	/**
	 * Both directions use event names with the NoLive prefix, whatever kind of video is playing.
	 */
	public static void trackSeek(Context context, boolean isForward, String title){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("video_title", title);
		MobclickAgent.onEvent(context, isForward ? "NoLive_Seek_forward" : "NoLive_Seek_backward", params);
	}
}
