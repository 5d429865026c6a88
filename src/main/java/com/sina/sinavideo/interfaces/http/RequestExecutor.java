/*
 * Executes RequestTasks: submit returns an int, cancel takes an int request id, and fetch returns
 * an HttpResponse for a path.
 */
package com.sina.sinavideo.interfaces.http;

import org.apache.http.HttpResponse;

public interface RequestExecutor {

    void setUserAgent(final String userAgent);

    <T> int submit(final RequestTask<T> task);

    HttpResponse fetch(final String path) throws Exception;

    void cancel(final int requestId);

}
