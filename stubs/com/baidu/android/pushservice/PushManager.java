// Stand-in for the Baidu Cloud Push SDK: startWork binds for an API key (the result, fresh ids, goes to the receiver);
// stopWork unbinds.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

    /** Bind error: blank API key. */
    public static final int ERROR_BAD_CREDENTIALS = 30600;
    public static volatile boolean lbs;

    public static void startWork(Context context, int loginType, String apiKey) {
        Context app = context.getApplicationContext();
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("event", "bind").putExtra("request_id", UUID.randomUUID().toString());
        if (apiKey == null || apiKey.trim().isEmpty()) {
            intent.putExtra("error_code", ERROR_BAD_CREDENTIALS);
        } else {
            UUID u = UUID.randomUUID();
            intent.putExtra("error_code", 0).putExtra("appid", Integer.toUnsignedString(apiKey.trim().hashCode()))
                    .putExtra("user_id", Long.toUnsignedString(u.getMostSignificantBits()))
                    .putExtra("channel_id", Long.toUnsignedString(u.getLeastSignificantBits()));
        }
        app.sendBroadcast(intent);
    }

    public static void stopWork(Context context) {
        Context app = context.getApplicationContext();
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("event", "unbind").putExtra("error_code", 0).putExtra("request_id", UUID.randomUUID().toString()));
    }

    public static void enableLbs(Context context) {
        lbs = true;
    }
}
