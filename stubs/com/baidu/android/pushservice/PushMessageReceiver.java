// Stand-in for the Baidu Cloud Push SDK: the base receiver. Broadcast ACTION to the app, "event" "bind" (int
// "error_code", 0 = bound; "appid", "user_id", "channel_id", "request_id"), "unbind" ("error_code", "request_id") or "message" ("message", "custom_content").
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.baidu.android.pushservice.action.PUSH_EVENT";

    @Override
    public void onReceive(Context context, Intent i) {
        String event = i.getStringExtra("event");
        if ("bind".equals(event)) {
            onBind(context, i.getIntExtra("error_code", 0), i.getStringExtra("appid"), i.getStringExtra("user_id"),
                    i.getStringExtra("channel_id"), i.getStringExtra("request_id"));
        } else if ("unbind".equals(event)) {
            onUnbind(context, i.getIntExtra("error_code", 0), i.getStringExtra("request_id"));
        } else if ("message".equals(event)) {
            onMessage(context, i.getStringExtra("message"), i.getStringExtra("custom_content"));
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);
    public abstract void onUnbind(Context context, int errorCode, String requestId);
    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);
    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);
    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);
    public abstract void onMessage(Context context, String message, String customContentString);
    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);
    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);
}
