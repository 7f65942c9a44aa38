// Stand-in for the Xiaomi MiPush SDK: registerPush registers this install for an app id and key; the
// result, with a regId made here from random UUIDs (kept until unregisterPush), goes to the app's
// PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    /** Register result for a blank app id or key. */
    public static final long ERROR_INVALID_APP = 70000001L;

    public static void registerPush(Context context, String appId, String appKey) {
        Context app = context.getApplicationContext();
        if (appId == null || appId.trim().isEmpty() || appKey == null || appKey.trim().isEmpty()) {
            app.sendBroadcast(PushMessageReceiver.eventIntent(app, "register_result", "register", ERROR_INVALID_APP));
            return;
        }
        SharedPreferences sp = prefs(app);
        String regId = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").substring(0, 44);
        regId = appId.equals(sp.getString("app_id", null)) ? sp.getString("reg_id", regId) : regId;
        sp.edit().putString("reg_id", regId).putString("app_id", appId).apply();
        Intent intent = PushMessageReceiver.eventIntent(app, "register_result", "register", 0L);
        app.sendBroadcast(intent.putStringArrayListExtra("arguments", new ArrayList<>(Collections.singletonList(regId))));
    }

    /** Forgets the regId; the next register makes a new one. */
    public static void unregisterPush(Context context) {
        Context app = context.getApplicationContext();
        prefs(app).edit().remove("reg_id").remove("app_id").apply();
        app.sendBroadcast(PushMessageReceiver.eventIntent(app, "command_result", "unregister", 0L));
    }

    private static SharedPreferences prefs(Context app) {
        return app.getSharedPreferences("mipush_stub", Context.MODE_PRIVATE);
    }
}
