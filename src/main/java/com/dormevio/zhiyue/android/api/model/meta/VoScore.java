/*
 * Wraps one score value; the empty constructor leaves it at 0.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VoScore {
    private int score;

    public VoScore() {
    }

    public VoScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }
}
