/*
 * Counts in memory how often each named event occurred. Every method is synchronized, so adds from
 * several threads lose no counts.
 */
package com.dormevio.zhiyue.android.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 本次运行的事件计数
 */
public class DataStatistic {

    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    public synchronized void add(String event) {
        Integer n = counts.get(event);
        // The first add stores 1, and each later add raises the count by one.
        counts.put(event, n == null ? 1 : n + 1);
    }

    public synchronized int get(String event) {
        Integer n = counts.get(event);
        // An event that was never added reads as 0.
        return n == null ? 0 : n;
    }

    public synchronized void clear() {
        counts.clear();
    }
}
