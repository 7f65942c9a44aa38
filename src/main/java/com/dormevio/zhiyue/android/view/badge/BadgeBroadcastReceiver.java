/*
 * Turns each badge broadcast into refreshBadge calls. It reads the type, record id and count
 * extras and passes the count to every refreshable registered in the shared tree under that type
 * and record id.
 */
package com.dormevio.zhiyue.android.view.badge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

/**
 * 收到角标数字变化的广播后刷新登记在 BadgeTypeTree 中的界面元素
 */
public class BadgeBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.dormevio.zhiyue.android.BADGE";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_RECORD_ID = "record_id";
    public static final String EXTRA_COUNT = "count";

    private final BadgeTypeTree badgeTypeTree;

    public BadgeBroadcastReceiver(BadgeTypeTree badgeTypeTree) {
        this.badgeTypeTree = badgeTypeTree;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra must name a Type constant exactly; Enum.valueOf throws otherwise, and also
        // when the extra is missing.
        BadgeRequestFactory.Type type = BadgeRequestFactory.Type.valueOf(intent.getStringExtra(EXTRA_TYPE));
        String recordId = intent.getStringExtra(EXTRA_RECORD_ID);
        int count = intent.getIntExtra(EXTRA_COUNT, 0);
        // A broadcast without a record id reaches refreshables registered under "-1", and a
        // missing count refreshes with 0. get returns a copy, so refreshables may add or remove
        // themselves inside refreshBadge.
        for (BadgeRefreshable refreshable : badgeTypeTree.get(type, recordId == null ? "-1" : recordId)) {
            refreshable.refreshBadge(count);
        }
    }
}
