package com.dormevio.zhiyue.android.api.model.meta;

/** A user's sign-in state; after a sign also whether it was taken (code 0). */
public class VoUserSign {
    private int code;
    /**
     * E.g. signed Monday to Wednesday, Thursday before signing: signed false, days 3; after
     * signing: signed true, days 4.
     */
    private boolean signed;
    private boolean remind;
    /** Days signed in a row up to today (or yesterday when today is not signed yet). */
    private int days;
    /** The user's score. */
    private int total;

    public int getCode() {
        return code;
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

    public int getTotal() {
        return total;
    }
}
