package com.sina.sinavideo.interfaces.http;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

import com.sina.sinavideo.interfaces.error.ApiMarker;
import com.sina.sinavideo.interfaces.listener.RequestBody;
import com.sina.sinavideo.interfaces.response.parser.ResponseParser;

/**
 * Describes one HTTP request: its target, headers, body or file, and the parser and callback for
 * its result.
 */
public interface RequestTask<T> {

    /**
     * The argument selects async mode; the meaning of the return value is left to implementations.
     */
    boolean configure(boolean async);

    int getTimeout();

    void setTagValue(final Object tag);

    int getRetryCount();

    void setError(ApiMarker marker);

    void start();

    void setCallback(final ResultCallback<T> listener);

    void setResult(final T result);

    /**
     * The parser is wildcarded, so the compiler does not tie its result type to T.
     */
    void setOwner(final ResponseParser<?> parser);

    ResponseParser<?> getParser();

    List<NameValuePair> getParams();

    int getMethod();
    
    String getUrl();

    String getUserAgent();

    String getReferer();

    String getCharset();

    Object getTag();

    RequestBody getBody();

    String getContentType();

    String getPath();
    
    File getFile();
    
    int getCode();
    
    InputStream getInputStream();
}
