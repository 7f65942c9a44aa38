package com.dormevio.zhiyue.android.api.model.meta;

/** One signed day: its date (yyyy-MM-dd), the points it gave, and whether it was a make-up sign. */
public class UserSignLog {
    private String date;
    private int score;
    private boolean supplement;

    public String getDate() {
        return date;
    }

    public int getScore() {
        return score;
    }

    public boolean isSupplement() {
        return supplement;
    }
}
