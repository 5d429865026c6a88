/*
 * Lazily creates one VideoHttpClient and returns that same instance to every caller; the
 * synchronized getter stops two concurrent first calls from each building a client.
 */
package com.sina.sinavideo.core.client;

import com.sina.sinavideo.core.net.VideoHttpClient;

/**
 * The one Apache client that the executor below API 9 shares.
 */
public class HttpClientHolder {

	private static VideoHttpClient client;

	public static synchronized VideoHttpClient getClient() {
		if (client == null) {
			client = new VideoHttpClient();
		}
		return client;
	}
}
