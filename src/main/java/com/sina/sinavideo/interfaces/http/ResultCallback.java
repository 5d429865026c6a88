package com.sina.sinavideo.interfaces.http;

import com.sina.sinavideo.interfaces.error.ApiMarker;

/**
 * onFailure receives the error; onSuccess receives a result of type T.
 */
public interface ResultCallback<T> {

    void onFailure(final ApiMarker error);

    void onSuccess(final T result);
}
