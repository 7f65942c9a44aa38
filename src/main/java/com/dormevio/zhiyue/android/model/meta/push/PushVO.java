package com.dormevio.zhiyue.android.model.meta.push;

/**
 * The json payload of a push message, e.g.
 * {"type":"article","pid":"12","ct":"m_881","title":"...","text":"...","id":"a1","itemId":"i1"}.
 * type is a NoticeType code or name, pid the app id the message targets, ct the message key the
 * server tracks it by; id/itemId/commentCount point at the object the message is about.
 */
public class PushVO {

    private String type;
    private String pid;
    private String ct;
    private String title;
    private String text;
    private String id;
    private String itemId;
    private int commentCount;

    public PushVO() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
