package com.dormevio.zhiyue.android.service;

/**
 * Kinds of push message; the payload's type is the numeric code or the name.
 */
public enum NoticeType {
    ARTICLE("1", true),
    COMMENT("2", true),
    REPLY("3", true),
    CHAT("4", false),
    SYSTEM("5", false);

    private final String code;
    private final boolean aboutArticle;

    NoticeType(String code, boolean aboutArticle) {
        this.code = code;
        this.aboutArticle = aboutArticle;
    }

    /** true when the message is about an article and its comments. */
    public boolean isAboutArticle() {
        return aboutArticle;
    }

    /** The type for a code or name (case ignored), null when unknown. */
    public static NoticeType getNoticeType(String type) {
        for (NoticeType value : values()) {
            if (value.code.equals(type) || value.name().equalsIgnoreCase(type)) {
                return value;
            }
        }
        return null;
    }
}
