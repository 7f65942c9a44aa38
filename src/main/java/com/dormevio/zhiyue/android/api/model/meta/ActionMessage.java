package com.dormevio.zhiyue.android.api.model.meta;

/** The server's answer to an action: code 0 = done, else refused with a message; id of what it made. */
public class ActionMessage {
    /**
     * Compare with 0 only; any other value means refused, whatever its number.
     */
    private int code;
    private String message;
    private String id;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }
}
