/*
 * Pairs a fixed house id with a refresh time that can change. The time starts at 0 until setTime
 * is called.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

/** When a clip (house) was last refreshed. */
public class LastUpdateTime {
    private final String houseId;
    private long time;

    public LastUpdateTime(String houseId) {
        this.houseId = houseId;
    }

    public String getHouseId() {
        return houseId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
