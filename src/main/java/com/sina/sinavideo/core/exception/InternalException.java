/*
 * Carries a numeric general code alongside the message, and the message starts with that code, so
 * callers can branch on getGeneralCode instead of parsing text.
 */
package com.sina.sinavideo.core.exception;

/**
 * An error found inside the request pipeline: a refused request, a bad HTTP status or a body that
 * could not be read. The general code is the HTTP status or the pipeline's own number.
 */
public class InternalException extends BaseException {

	private static final long serialVersionUID = 1L;

	private final int mGeneralCode;

	public InternalException(String detailMessage) {
		// Without a code, the message starts with "0: ".
		this(0, detailMessage);
	}

	public InternalException(int generalCode, String detailMessage) {
		// For example, code 404 with "not found" gives the message "404: not found".
		super(generalCode + ": " + detailMessage);
		mGeneralCode = generalCode;
	}

	public InternalException(int generalCode, String url, String content) {
		this(generalCode, url + " " + content);
	}

	public InternalException(int generalCode, Throwable throwable) {
		super(String.valueOf(generalCode), throwable);
		mGeneralCode = generalCode;
	}

	public int getGeneralCode() {
		return mGeneralCode;
	}
}
