package com.sina.sinavideo.interfaces.response.parser;

import org.apache.http.HttpEntity;

/**
 * Both the plain and the gzip path may throw; callers must catch Exception.
 */
public interface ResponseParser<T> {

    T parseResponse(final HttpEntity entity, final StringBuilder builder) throws Exception;

    T parseGzip(final HttpEntity entity, final StringBuilder builder) throws Exception;

}
