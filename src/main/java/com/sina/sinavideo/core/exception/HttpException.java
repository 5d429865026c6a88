/*
 * Network request failure. toString returns the same fixed text for every instance, while
 * getMessage and getCause still return what the constructor received.
 */
package com.sina.sinavideo.core.exception;

public class HttpException extends BaseException {

	private static final long serialVersionUID = 1L;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}

	public HttpException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	@Override
	public String toString() {
		return "网络连接出现异常";
	}

}
