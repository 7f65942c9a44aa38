// Stand-in for the Xiaomi MiPush SDK: the base receiver. Broadcast ACTION, "type" "register_result" / "command_result"
// ("command", String list "arguments", long "result_code") or "notification_clicked" ("content", boolean "notified").
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.xiaomi.mipush.sdk.action.PUSH_EVENT";

    static Intent eventIntent(Context context, String type, String command, long resultCode) {
        return new Intent(ACTION).setPackage(context.getPackageName()).putExtra("type", type)
                .putExtra("command", command).putExtra("result_code", resultCode);
    }

    @Override
    public void onReceive(Context context, Intent i) {
        String type = String.valueOf(i.getStringExtra("type"));
        MiPushCommandMessage cmd = new MiPushCommandMessage(i.getStringExtra("command"),
                i.getStringArrayListExtra("arguments"), i.getLongExtra("result_code", -1L));
        if (type.equals("register_result")) {
            onReceiveRegisterResult(context, cmd);
        } else if (type.equals("command_result")) {
            onCommandResult(context, cmd);
        } else if (type.equals("notification_clicked")) {
            onNotificationMessageClicked(context,
                    new MiPushMessage(i.getStringExtra("content"), i.getBooleanExtra("notified", false)));
        }
    }

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);
    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);
    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);
    public abstract void onCommandResult(Context context, MiPushCommandMessage message);
    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
