package com.dormevio.zhiyue.android.view.activity.vip;

/**
 * QQ 登录会话，用应用的 QQ key
 */
public class QQSession {

    /**
     * Stored exactly as passed, without any check.
     */
    final String appKey;

    public QQSession(String appKey) {
        this.appKey = appKey;
    }
}
