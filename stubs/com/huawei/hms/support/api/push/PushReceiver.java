// Stand-in for the Huawei HMS SDK: the base push receiver. Broadcast: action ACTION, package = the
// app, extra "type" picks the callback, all extras go on as the Bundle: "token" ("token"), "msg"
// (byte[] "msg"), "event" ("event" = an Event name, "pushMsg" = the payload, optional int
// "pushNotifyId"), "state" (boolean "state").
package com.huawei.hms.support.api.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    public static final String ACTION = "com.huawei.hms.support.api.push.action.PUSH_EVENT";

    @Override
    public void onReceive(Context context, Intent i) {
        Bundle extras = i.getExtras() != null ? i.getExtras() : new Bundle();
        String type = String.valueOf(i.getStringExtra("type"));
        if (type.equals("token")) {
            onToken(context, i.getStringExtra("token"), extras);
        } else if (type.equals("msg")) {
            onPushMsg(context, i.getByteArrayExtra("msg"), extras);
        } else if (type.equals("state")) {
            onPushState(context, i.getBooleanExtra("state", false));
        } else if (type.equals("event")) {
            for (Event e : Event.values()) {
                if (e.name().equals(i.getStringExtra("event"))) {
                    onEvent(context, e, extras);
                }
            }
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
        onToken(context, token);
    }

    public void onToken(Context context, String token) {
        Log.i("HmsPush", "token received");
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        onPushMsg(context, msg, bundle.getString("token"));
        return false;
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
        Log.i("HmsPush", "message of " + (msg == null ? 0 : msg.length) + " bytes");
    }

    /** The notification opened (int "pushNotifyId") leaves the status bar. */
    public void onEvent(Context context, Event event, Bundle extras) {
        int id = extras.getInt("pushNotifyId", 0);
        if (id != 0) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        }
    }

    public void onPushState(Context context, boolean pushState) {
        Log.i("HmsPush", "push state " + pushState);
    }
}
