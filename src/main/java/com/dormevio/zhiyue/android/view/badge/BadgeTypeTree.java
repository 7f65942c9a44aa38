/*
 * Registers badge views in a two-level map, by type and then by record id, each key leading to a
 * list. Every method is synchronized on the tree, so registrations from any thread are serialized
 * against lookups.
 */
package com.dormevio.zhiyue.android.view.badge;

import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按角标类型和记录 id 保存需要刷新的界面元素
 */
public class BadgeTypeTree {

    /**
     * Inner maps and lists are created on the first add and are never removed, even when they
     * become empty.
     */
    private final Map<BadgeRequestFactory.Type, Map<String, List<BadgeRefreshable>>> tree =
            new HashMap<BadgeRequestFactory.Type, Map<String, List<BadgeRefreshable>>>();

    public synchronized void add(BadgeRequestFactory.Type type, String recordId, BadgeRefreshable refreshable) {
        Map<String, List<BadgeRefreshable>> records = tree.get(type);
        if (records == null) {
            records = new HashMap<String, List<BadgeRefreshable>>();
            tree.put(type, records);
        }
        List<BadgeRefreshable> list = records.get(recordId);
        if (list == null) {
            list = new ArrayList<BadgeRefreshable>();
            records.put(recordId, list);
        }
        // contains uses equals, so registering the same refreshable twice under one key keeps a
        // single entry.
        if (!list.contains(refreshable)) {
            list.add(refreshable);
        }
    }

    public synchronized void remove(BadgeRequestFactory.Type type, String recordId, BadgeRefreshable refreshable) {
        Map<String, List<BadgeRefreshable>> records = tree.get(type);
        if (records != null && records.get(recordId) != null) {
            // Removing under an unknown key, or a refreshable that is not listed, does nothing.
            records.get(recordId).remove(refreshable);
        }
    }

    public synchronized List<BadgeRefreshable> get(BadgeRequestFactory.Type type, String recordId) {
        Map<String, List<BadgeRefreshable>> records = tree.get(type);
        List<BadgeRefreshable> list = records != null ? records.get(recordId) : null;
        // Returns a copy, so callers iterate outside the lock and do not see later changes. An
        // unknown key gives an empty list, never null.
        return list != null ? new ArrayList<BadgeRefreshable>(list) : new ArrayList<BadgeRefreshable>(0);
    }
}
