/*
 * A single callback taking the new count; BadgeBroadcastReceiver calls it with the broadcast's
 * count.
 */
package com.dormevio.zhiyue.android.view.controller;

/**
 * 显示角标数字的界面元素
 */
public interface BadgeRefreshable {

    void refreshBadge(int count);
}
