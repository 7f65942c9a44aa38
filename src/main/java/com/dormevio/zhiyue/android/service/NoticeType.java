package com.dormevio.zhiyue.android.service;

/**
 * Kinds of push message. The payload's type is either the numeric code or the name.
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

    public String getCode() {
        return code;
    }

    /** true when the message is about an article and its comments. */
    public boolean isAboutArticle() {
        return aboutArticle;
    }

    /** The type for a code or name (case ignored), null when unknown. */
    public static NoticeType getNoticeType(String type) {
        if (type == null) {
            return null;
        }
        String t = type.trim();
        for (NoticeType value : values()) {
            if (value.code.equals(t) || value.name().equalsIgnoreCase(t)) {
                return value;
            }
        }
        return null;
    }
}
