package com.dormevio.zhiyue.android.api.io.exception;

import org.apache.http.HttpException;

/** The server could not be reached (no connection, refused, timed out). */
public class NetworkUnusableException extends HttpException {
    /**
     * Extends HttpException, so callers catching HttpException also catch this one.
     */
    public NetworkUnusableException(String message, Throwable cause) {
        super(message, cause);
    }
}
