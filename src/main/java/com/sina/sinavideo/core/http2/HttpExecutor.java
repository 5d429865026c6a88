package com.sina.sinavideo.core.http2;

import org.apache.http.HttpResponse;

import com.sina.sinavideo.interfaces.http.RequestTask;

/**
 * Runs one HTTP exchange; both executors here apply the proxy only on a mobile network
 * (networkType is ConnectivityManager.TYPE_MOBILE) and when the proxy host and port are set.
 */
public interface HttpExecutor {
	public HttpResponse execute(
			RequestTask<?> task, String proxyHost, int proxyPort, int networkType, String userAgent)
			throws Exception;

	public void shutdown();

	public HttpResponse executeGet(String proxyHost,
			int proxyPort, int networkType, String userAgent,
			String url) throws Exception;
}
