package com.dormevio.zhiyue.android.api.io.exception;

/**
 * The server could not be reached (no connection, refused, timed out).
 */
public class NetworkUnusableException extends Exception {
    public NetworkUnusableException(String message) {
        super(message);
    }

    public NetworkUnusableException(String message, Throwable cause) {
        super(message, cause);
    }
}
