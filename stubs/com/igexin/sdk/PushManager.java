// Stand-in for the Getui SDK: initialize starts the app's push service class and turns push on; the
// client id (made here from a random UUID once) then reaches the registered GTIntentService subclass,
// or without one the app's receiver by broadcast: action ACTION, package = the app, int "action"
// 10001 = message data ("taskid", "messageid", byte[] "payload"), 10002 = client id ("clientid").
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushManager {

    public static final String ACTION = "com.igexin.sdk.action.PUSH_EVENT";
    public static final int ACTION_MSG_DATA = 10001;
    public static final int ACTION_CLIENT_ID = 10002;
    private static final PushManager INSTANCE = new PushManager();

    private Context app;
    private Class<?> pushService;
    private Class<?> intentServiceClass;
    private GTIntentService intentService;
    private boolean on;
    private boolean pending;
    /** "taskId/messageId/actionId" of each acknowledgement. */
    public final List<String> feedbacks = new CopyOnWriteArrayList<>();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> pushServiceClass) {
        app = context.getApplicationContext();
        pushService = pushServiceClass;
        on = true;
        app.startService(new Intent(app, pushServiceClass));
        postClientId();
    }

    public synchronized void registerPushIntentService(Context context, Class<?> serviceClass) {
        app = context.getApplicationContext();
        intentServiceClass = serviceClass;
        intentService = null;
        postClientId();
    }

    public synchronized void turnOffPush(Context context) {
        app = context.getApplicationContext();
        on = false;
        if (pushService != null) {
            app.stopService(new Intent(app, pushService));
        }
    }

    /** Refused without task and message ids. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return taskId != null && messageId != null && feedbacks.add(taskId + "/" + messageId + "/" + actionId);
    }

    private void postClientId() {
        if (on) {
            pending = true;
            new Handler(Looper.getMainLooper()).post(this::deliverClientId);
        }
    }

    /** Once for initialize and registerPushIntentService together. */
    private synchronized void deliverClientId() {
        if (!on || !pending) {
            return;
        }
        pending = false;
        SharedPreferences sp = app.getSharedPreferences("getui_push_stub", Context.MODE_PRIVATE);
        String cid = sp.getString("cid", UUID.randomUUID().toString().replace("-", ""));
        sp.edit().putString("cid", cid).apply();
        Intent intent = new Intent(ACTION).setPackage(app.getPackageName())
                .putExtra("action", ACTION_CLIENT_ID).putExtra("clientid", cid);
        if (intentServiceClass != null) {
            if (intentService == null || intentService.getBaseContext() != app) {
                try {
                    intentService = (GTIntentService) intentServiceClass.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                intentService.attach(app);
                intentService.onCreate();
            }
            intentService.onStartCommand(intent, 0, 1);
        } else {
            app.sendBroadcast(intent);
        }
    }
}
