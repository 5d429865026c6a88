/*
 * Checked exception base that the other exceptions here extend, carrying an optional HTTP response
 * code alongside the message and cause.
 */
package com.sina.sinavideo.core.exception;

import com.sina.sinavideo.interfaces.error.ApiMarker;

public class BaseException extends Exception implements ApiMarker {

	private static final long serialVersionUID = 1L;

	public BaseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public BaseException(Throwable throwable) {
		super(throwable);
	}

	public BaseException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Holds 0 until setHttpReponse is called, because no constructor assigns it.
	 */
	private int mHttpReponse;
	
	public static boolean sShowException = false;

	public int getHttpReponse() {
		return mHttpReponse;
	}

	public void setHttpReponse(int httpReponse) {
		mHttpReponse = httpReponse;
	}

}
