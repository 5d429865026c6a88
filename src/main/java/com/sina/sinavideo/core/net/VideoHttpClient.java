/*
 * A DefaultHttpClient subclass whose configureContext hook leaves the given HttpContext as it is.
 */
package com.sina.sinavideo.core.net;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * The Apache client of the executor that runs below API 9.
 */
@SuppressWarnings("deprecation")
public class VideoHttpClient extends DefaultHttpClient {

	/**
	 * Does nothing, so requests run with the context exactly as passed.
	 */
	public void configureContext(HttpContext context) {
	}
}
