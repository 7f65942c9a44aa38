// Stand-in for the Xiaomi MiPush SDK: the register result (a fresh regId, or a refusal of a non-numeric id/key) and unregister go to the app's receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        Context app = context.getApplicationContext();
        // MiPush app ids and keys are numeric; the service refuses others with a non-zero result
        boolean valid = appId.matches("\\d+") && appKey.matches("\\d+");
        String regId = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").substring(0, 44);
        app.sendBroadcast(PushMessageReceiver.eventIntent(app, "register_result", "register", valid ? 0L : 70000001L)
                .putStringArrayListExtra("arguments", new ArrayList<>(valid ? Collections.singletonList(regId)
                        : Collections.<String>emptyList())));
    }

    public static void unregisterPush(Context context) {
        Context app = context.getApplicationContext();
        app.sendBroadcast(PushMessageReceiver.eventIntent(app, "command_result", "unregister", 0L));
    }
}
