/*
 * Describes one HTTP request for an executor: its URL, path, method, parameters, payload or file
 * or stream, timeout, priority, charset and content type. It also carries the parser for the
 * response and the callback that receives the result or error.
 */
package com.sina.sinavideo.interfaces.http;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

import com.sina.sinavideo.interfaces.error.ApiMarker;
import com.sina.sinavideo.interfaces.listener.RequestBody;
import com.sina.sinavideo.interfaces.response.parser.ResponseParser;

public interface RequestTask<T> {

    /**
     * Aborts the live connection, if any; true when one was aborted.
     */
    boolean abort(boolean force);

    int getPriority();

    /**
     * The connection is untyped here; abort reports whether a live connection was aborted.
     */
    void setConnection(final Object connection);

    int getRequestId();

    void setError(ApiMarker marker);

    void start();

    void setCallback(final ResultCallback<T> listener);

    void setResult(final T result);

    /**
     * The parser has a wildcard type, so nothing in this interface ties its output to the T passed
     * to setResult.
     */
    void setParser(final ResponseParser<?> parser);

    ResponseParser<?> getParser();

    List<NameValuePair> getParams();

    int getTimeout();
    
    String getUrl();

    String getPayloadName();

    String getContentType();

    String getCharset();

    Object getPayload();

    RequestBody getListener();

    String getMethodName();

    String getPath();
    
    File getFile();
    
    int getMethod();
    
    InputStream getInputStream();
}
