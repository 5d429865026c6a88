package com.sina.sinavideo.interfaces.http;

import com.sina.sinavideo.interfaces.error.ApiMarker;

/**
 * onStart receives the owning marker; onSuccess receives a result of type T.
 */
public interface ResultCallback<T> {

    void onStart(final ApiMarker marker);

    void onSuccess(final T result);
}
