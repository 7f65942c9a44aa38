// Stand-in for the Baidu Cloud Push SDK: startWork binds this install for an API key; the bind result,
// with user and channel ids made here from a random UUID once, goes to the app's PushMessageReceiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    public static final int LOGIN_TYPE_API_KEY = 0;
    /** Bind error: blank API key, or not an API-key login. */
    public static final int ERROR_BAD_CREDENTIALS = 30600;

    public static void startWork(Context context, int loginType, String apiKey) {
        Context app = context.getApplicationContext();
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("event", "bind").putExtra("request_id", UUID.randomUUID().toString());
        if (loginType != LOGIN_TYPE_API_KEY || apiKey == null || apiKey.trim().isEmpty()) {
            intent.putExtra("error_code", ERROR_BAD_CREDENTIALS);
        } else {
            SharedPreferences sp = prefs(app);
            UUID u = UUID.randomUUID();
            String userId = sp.getString("user_id", Long.toUnsignedString(u.getMostSignificantBits()));
            String channelId = sp.getString("channel_id", Long.toUnsignedString(u.getLeastSignificantBits()));
            sp.edit().putString("user_id", userId).putString("channel_id", channelId).apply();
            intent.putExtra("error_code", 0).putExtra("appid", Integer.toUnsignedString(apiKey.trim().hashCode()))
                    .putExtra("user_id", userId).putExtra("channel_id", channelId);
        }
        app.sendBroadcast(intent);
    }

    public static void enableLbs(Context context) {
        prefs(context.getApplicationContext()).edit().putBoolean("lbs", true).apply();
    }

    private static SharedPreferences prefs(Context app) {
        return app.getSharedPreferences("baidu_push_stub", Context.MODE_PRIVATE);
    }
}
