package com.sina.sinavideo.core.http2;

import org.apache.http.HttpResponse;

import com.sina.sinavideo.interfaces.http.RequestTask;

/**
 * Runs one HTTP exchange; both executors here apply the proxy only when retryCount is 0 and the
 * proxy host and port are set.
 */
public abstract interface HttpExecutor {
	public abstract HttpResponse execute(
			RequestTask<?> task, String proxyHost, int proxyPort, int retryCount, String userAgent)
			throws Exception;

	public abstract void shutdown();

	public abstract HttpResponse executeGet(String proxyHost,
			int proxyPort, int retryCount, String userAgent,
			String urlstr) throws Exception;
}
