/*
 * Fragment counterpart of the activity base class. onCreate obtains the RequestCache and
 * ImageLoader singletons, and onDestroy cancels all requests registered with this fragment. The
 * final success and error callbacks route results to the abstract onDataReceived and onDataFailed.
 * Only onDataReceived gets the request struct; the failure hook receives nothing.
 */
package com.sina.sinavideotv.request;

import android.app.Fragment;
import android.os.Bundle;

import com.sina.sinavideo.core.cache.ImageLoader;
import com.sina.sinavideo.core.v2.struct.VDBaseRequest;
import com.sina.sinavideo.core.v2.struct.VDRequestStruct;
import com.sina.sinavideo.core.v2.struct.RequestCache;

public abstract class BaseRequestFragment extends Fragment implements VDBaseRequest.VDBaseRequestDelegate {

    public RequestCache requestManager;
    /**
     * Exposed so subclasses can load images through the shared loader; it is null until onCreate
     * runs.
     */
    public ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = RequestCache.getInstance();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onCreate having set requestManager; every request with this fragment as
        // delegate is cancelled.
        requestManager.cancelAll(this);
    }

    @Override
    public final void onSuccess(VDRequestStruct requestStruct) {
        try {
            cancelIfUsingCache(requestStruct);
            onDataReceived(requestStruct);
        } catch (Exception e) {
            // Exceptions from subclass handlers stop here and are only printed.
            e.printStackTrace();
        }

    }

    @Override
    public final void onError(VDRequestStruct requestStruct) {
        try {
            cancelIfUsingCache(requestStruct);
            onDataFailed();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void cancelIfUsingCache(VDRequestStruct requestStruct) {
        // Cache-backed requests are cancelled by id once an answer arrives, on success and on
        // error alike.
        if (requestStruct.useCache) {
            requestManager.cancel(this, requestStruct.requestId);
        }
    }

    public abstract void onDataFailed();

    public abstract void onDataReceived(VDRequestStruct requestStruct);
}
