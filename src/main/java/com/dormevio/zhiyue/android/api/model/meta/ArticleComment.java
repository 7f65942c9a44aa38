/*
 * A read-only bean of one comment: its author's id, name and avatar, its text, an optional reply
 * target and picture, and a time.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ArticleComment {
    private String id;
    private String userId;
    private String name;
    private String avatar;
    private String text;
    private String replyId;
    private String replyName;
    private String image;
    private long time;

    /**
     * The value that other comments carry in replyId when they answer this one.
     */
    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getText() {
        return text;
    }

    /** The id of the comment this one answers, or null. */
    public String getReplyId() {
        return replyId;
    }

    public String getReplyName() {
        return replyName;
    }

    /** The first picture's URL, or null. */
    public String getImage() {
        return image;
    }

    public long getTime() {
        return time;
    }
}
