package com.dormevio.zhiyue.android.model.meta.push;

/**
 * The json payload of a push message: type (NoticeType code or name), pid (target app id), ct (the
 * key the server tracks it by), title, text, and id/itemId/commentCount of the article it is about.
 */
public class PushVO {

    /**
     * Read through NoticeType.getNoticeType; an unknown type makes the message ignored.
     */
    private String type;
    private String pid;
    private String ct;
    private String title;
    private String text;
    /**
     * Without an id, an article push opens the app's launch screen instead.
     */
    private String id;
    private String itemId;
    /**
     * 0 when the payload has no commentCount.
     */
    private int commentCount;

    public String getType() {
        return type;
    }

    public String getPid() {
        return pid;
    }

    public String getCt() {
        return ct;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getId() {
        return id;
    }

    public String getItemId() {
        return itemId;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
