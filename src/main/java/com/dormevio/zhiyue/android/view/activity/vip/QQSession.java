package com.dormevio.zhiyue.android.view.activity.vip;

/**
 * QQ 登录会话，持有应用的 QQ key
 */
public class QQSession {

    private final String appKey;

    public QQSession(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
