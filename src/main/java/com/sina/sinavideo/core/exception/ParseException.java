/*
 * Reports an unreadable response as an InternalException with general code 0, putting the cause's
 * text and the raw body into the message.
 */
package com.sina.sinavideo.core.exception;

/**
 * A response body that could not be parsed; it keeps the body when there is one.
 */
public class ParseException extends InternalException {

	private static final long serialVersionUID = 1L;

	public ParseException(Throwable throwable) {
		super(0, throwable);
	}

	public ParseException(Throwable throwable, String content) {
		super(0, throwable.toString() + " " + content);
		// Attaches the original throwable as the cause, so its stack trace stays reachable
		// alongside the message text.
		initCause(throwable);
	}
}
