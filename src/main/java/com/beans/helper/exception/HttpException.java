package com.beans.helper.exception;

/**
 * A failed HTTP exchange: a reply other than 200, or the I/O error behind it.
 */
public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }
}
