/*
 * Download failure that records a numeric type code, normally one of the constants below. Its
 * message is a fixed prefix plus that code, optionally followed by a separator and the detail
 * text.
 */
package com.sina.sinavideo.core.exception;

public class DownloadException extends BaseException {

	private static final long serialVersionUID = 1L;

	private static final String MESSAGE = "异常码：";

	private static final String SPITE = " \n exception info ";

	/** 服务器连接异常 */
	public static final int DOWNLOAD_SERVER_CONNECT_EXCEPTION = 1;

	/** 获取文件信息异常 */
	public static final int DOWNLOAD_GET_FILE_INFO_EXCEPTION = 2;

	/** 系统空间不够 */
	public static final int STATE_SYSTEM_SPACE_NOT_ENOUGH = 3;
	/** 下载中的文件已被删除 */
	public static final int DOWNLOAD_ING_FIlE_DELETEED = 4;
	public static final int DOWNLOAD_VIDEO_CASE_EXCEPTION = 5;
    /**URL为空*/
	public static final int DOWNLOAD_URL_EMPTY_EXCEPTION = 6;
	/** wifi 已连接但未登录 */	
	public static final int DOWNLOAD_WIFI_CONNECT_NOT_LOGIN_EXCEPTION = 7;

	/**
	 * Both constructors overwrite this with the caller's code, and that code is not checked
	 * against the constants.
	 */
	private int mExceptionType = -1;

	public DownloadException(int exceptionType) {
		super(MESSAGE + exceptionType);
		this.mExceptionType = exceptionType;
	}

	public DownloadException(int exceptionType, String detailMessage) {
		// For type 6 and detail "x", the message is the prefix, then "6", then the separator, then
		// "x".
		super(MESSAGE + exceptionType + SPITE + detailMessage);
		this.mExceptionType = exceptionType;
	}

	public int getExceptionType() {
		return mExceptionType;
	}

}
