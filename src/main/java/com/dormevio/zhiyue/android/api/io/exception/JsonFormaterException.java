package com.dormevio.zhiyue.android.api.io.exception;

/** An object that could not be written as JSON. */
public class JsonFormaterException extends Exception {
    /**
     * Keeps the writer's exception as cause so its trace is not lost.
     */
    public JsonFormaterException(String message, Throwable cause) {
        super(message, cause);
    }
}
