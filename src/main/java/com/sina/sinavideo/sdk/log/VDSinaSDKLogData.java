/*
 * Carries one playback log record as a plain data object: callers assign the public fields
 * directly and pass the whole record on, serializable through its base class, with no methods,
 * checks or defaults beyond Java's zero and null.
 */
package com.sina.sinavideo.sdk.log;

import com.sina.sinavideo.sdk.utils.VDSDKLogManager;

public class VDSinaSDKLogData extends VDSDKLogManager.VDSDKLogData {

    /**
     **************************************************
     * status, event, time
     **************************************************
     */
	 
	public static final int VDSDKLOG_INFO_KADUN	= 0x01;                //开始卡顿
	public static final int VDSDKLOG_INFO_FIRSTFRAME = 0x02;           //首帧时间
	public static final int VDSDKLOG_INFO_KADUNEND = 0x03;             //卡顿结束
	/**
	 * Has the same value as VDSDKLOG_INFO_KADUN, so a 1 means an error only when read from
	 * errType, not from infoType.
	 */
	public static final int VDSDKLOG_ERR_UNKNOWN = 0x01;               // 未知错误
	
	public int logIndex;

    /**
     * Meant to hold one of the VDSDKLOG_INFO codes above; left unset it reads 0, which matches
     * none of them.
     */
    public int infoType;  														                  //卡顿状态
    /**
     * Times and lengths are kept as strings, so their unit and format are left to whoever fills
     * and reads the record.
     */
    public String bufferTime;  														              //缓冲时长
    public String bufferStartTime;  													      //缓冲开始时间
    public int enterBack;  															                //进入后台
    public int errType;  															                  //错误类型
    public String extend;  															                  //扩展参数
    public String plistLength;  														            //播放顺序
    public String currTime;  														                //开始的播放时间
    public String stopType;  														                //停止播放类型
    public String pretime;  															                //预备播放时间
    public String firstBufferFull;  													      //是否第一次缓冲满
    
    
    /**
     **************************************************
     * baseinfo, title
     **************************************************
     */
    
    public String playURL;  														                //播放地址
    public String title;  														                        //标题
    public String errorInfo;  														            //错误信息
    /**
     * Separate from the int errType above; setting one does not set the other.
     */
    public String errorType;  														            //错误类型
    public String errorDomain;  														            //错误domain
    
    
    /**
     **************************************************
     * deviceinfo
     **************************************************
     */
    
    public String weiboDeviceID;  														             //设备id
    public String seekFrom;  															//跳跃开始时间
    public String seekTo;  															//跳跃结束时间
    public String bufferEndTime;  														//缓冲结束时间
    public String totalTime;  														//总播放时间
    public String enterId;  															    //进入id
    public String pauseStartTime;  														//暂停开始时间
    public String pauseRamainTime;  														//暂停末尾时间
    public String eventID;  														        //播放视频的ID
    public String quelity;  														        //代表码率
    public String netStreamType;  														    //代表实际使用码流的url类型
    
   
}
