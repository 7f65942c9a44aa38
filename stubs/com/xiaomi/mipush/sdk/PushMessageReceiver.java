// Stand-in for the Xiaomi MiPush SDK: the base receiver. Broadcast: action ACTION, package = the app,
// extra "type" picks the callback: "register_result" / "command_result" ("command", e.g. "register";
// String list "arguments", for register the regId first; long "result_code", 0 = ok), "pass_through" /
// "notification_clicked" / "notification_arrived" ("content" = payload, boolean "notified").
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
        MiPushCommandMessage cmd = new MiPushCommandMessage(i.getStringExtra("command"),
                i.getStringArrayListExtra("arguments"), i.getLongExtra("result_code", -1L));
        MiPushMessage msg = new MiPushMessage(i.getStringExtra("content"), i.getBooleanExtra("notified", false));
        switch (String.valueOf(i.getStringExtra("type"))) {
            case "register_result":
                onReceiveRegisterResult(context, cmd);
                break;
            case "command_result":
                onCommandResult(context, cmd);
                break;
            case "pass_through":
                onReceivePassThroughMessage(context, msg);
                break;
            case "notification_clicked":
                onNotificationMessageClicked(context, msg);
                break;
            case "notification_arrived":
                onNotificationMessageArrived(context, msg);
                break;
            default:
                break;
        }
    }

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);
    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);
    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);
    public abstract void onCommandResult(Context context, MiPushCommandMessage message);
    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
