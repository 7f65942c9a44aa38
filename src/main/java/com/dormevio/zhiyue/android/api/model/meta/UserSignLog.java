package com.dormevio.zhiyue.android.api.model.meta;

/** One signed day (yyyy-MM-dd) and the points it gave. */
public class UserSignLog {
    private String date;
    private int score;

    public String getDate() {
        return date;
    }

    public int getScore() {
        return score;
    }
}
