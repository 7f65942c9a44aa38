// Stand-in for the Huawei HMS SDK: the base push receiver. Broadcast ACTION to the app, "type" "token"
// ("token") or "event" ("event" = an Event name, "pushMsg" = the payload); all extras go on as the Bundle.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED
    }

    public static final String ACTION = "com.huawei.hms.support.api.push.action.PUSH_EVENT";

    @Override
    public void onReceive(Context context, Intent i) {
        String type = i.getStringExtra("type");
        if ("token".equals(type)) {
            onToken(context, i.getStringExtra("token"), i.getExtras());
        } else if ("event".equals(type)) {
            onEvent(context, Event.valueOf(i.getStringExtra("event")), i.getExtras());
        }
    }

    // The SDK's default hooks do nothing; the app overrides them.
    public void onToken(Context context, String token, Bundle extras) {
    }

    public void onToken(Context context, String token) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
