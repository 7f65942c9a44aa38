package com.dormevio.zhiyue.android.api.model.meta;

/** The server's answer to an action: code 0 = done, else refused with a message. */
public class ActionMessage {
    private int code;
    private String message;
    private String id;

    public ActionMessage() {
    }

    public ActionMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The id of what the action made (e.g. a new comment), if any. */
    public String getId() {
        return id;
    }
}
