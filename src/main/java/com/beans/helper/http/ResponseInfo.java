package com.beans.helper.http;

/**
 * The outcome handed to RequestCallBack.onSuccess: the result (for a download, the file written).
 */
public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
