package com.sina.sinavideo.interfaces.response.parser;

import org.apache.http.HttpEntity;

/**
 * Both the success and failure paths may throw; callers must catch Exception.
 */
public interface ResponseParser<T> {

    T parseResponse(final HttpEntity entity, final StringBuilder builder) throws Exception;

    T parseFailure(final HttpEntity entity, final StringBuilder error) throws Exception;

}
