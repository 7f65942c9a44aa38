package com.dormevio.zhiyue.android.system;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

/**
 * 常用系统服务
 */
public class SystemManagers {

    private final Context context;

    public SystemManagers(Context context) {
        this.context = context;
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
