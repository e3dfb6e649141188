package com.beans.helper.http.callback;

import com.beans.helper.exception.HttpException;
import com.beans.helper.http.ResponseInfo;

/**
 * Callbacks of a request, all called on the main thread.
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
