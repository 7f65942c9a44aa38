package com.dormevio.zhiyue.android.api.model.meta;

/** Sign-in state of a user; after a sign also whether it was taken (code) and what it gave. */
public class VoUserSign {
    private int code;
    private String message;
    private String date;
    private boolean signed;
    private boolean remind;
    /** Days signed in a row up to today (or yesterday when today is not signed yet). */
    private int days;
    /** Points the sign just gave. */
    private int score;
    /** The user's score after it. */
    private int total;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public boolean isSigned() {
        return signed;
    }

    public boolean isRemind() {
        return remind;
    }

    public int getDays() {
        return days;
    }

    public int getScore() {
        return score;
    }

    public int getTotal() {
        return total;
    }
}
