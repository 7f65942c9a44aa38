package com.dormevio.zhiyue.android.api.io.exception;

/** An answer or stored text that could not be parsed into the expected bean. */
public class DataParserException extends Exception {
    /**
     * Keeps the parser's exception as cause so its trace is not lost.
     */
    public DataParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
