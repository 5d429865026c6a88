/*
 * Packing failure whose toString always returns one fixed text, ignoring the message or cause
 * passed in.
 */
package com.sina.sinavideo.core.exception;

public class PackException extends BaseException {

	private static final long serialVersionUID = 1L;

	public PackException(String detailMessage) {
		super(detailMessage);
	}

	public PackException(Throwable throwable) {
		super(throwable);
	}

	@Override
	public String toString() {
		return "包装出错！";
	}

}
