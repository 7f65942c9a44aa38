// Stand-in for the Getui SDK: initialize starts the app's push service, then hands a fresh client id to the
// registered GTIntentService. ACTION: the SDK's broadcast to the app's receiver (extras as in GTIntentService).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {

    public static final String ACTION = "com.igexin.sdk.action.PUSH_EVENT";
    public static final int ACTION_MSG_DATA = 10001;
    public static final int ACTION_CLIENT_ID = 10002;
    private static final PushManager INSTANCE = new PushManager();

    private Context app;
    private Class<?> pushService;
    private Class<?> intentServiceClass;
    private boolean on;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** The client id goes out after the caller's registerPushIntentService, on the main looper. */
    public synchronized void initialize(Context context, Class<?> pushServiceClass) {
        app = context.getApplicationContext();
        pushService = pushServiceClass;
        on = true;
        app.startService(new Intent(app, pushServiceClass));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliverClientId();
            }
        });
    }

    public synchronized void registerPushIntentService(Context context, Class<?> serviceClass) {
        intentServiceClass = serviceClass;
    }

    public synchronized void turnOffPush(Context context) {
        on = false;
        if (pushService != null) {
            app.stopService(new Intent(app, pushService));
        }
    }

    /** Refused without task and message ids. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        // This stub sends nothing and only checks the ids; Getui reports the feedback to its
        // server.
        return taskId != null && messageId != null;
    }

    private synchronized void deliverClientId() {
        if (!on || intentServiceClass == null) {
            return;
        }
        try {
            GTIntentService service = (GTIntentService) intentServiceClass.getDeclaredConstructor().newInstance();
            service.attach(app);
            service.onCreate();
            service.onStartCommand(new Intent().putExtra("action", ACTION_CLIENT_ID)
                    .putExtra("clientid", UUID.randomUUID().toString().replace("-", "")), 0, 1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
