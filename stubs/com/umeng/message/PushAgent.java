// Stand-in for the Umeng push SDK: register gives the callback a fresh device token on the main looper;
// a broadcast ACTION_MESSAGE to the app, String extra "body" = message JSON (see UMessage), reaches the handler.
package com.umeng.message;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

import java.util.UUID;

public class PushAgent {

    public static final String ACTION_MESSAGE = "com.umeng.message.action.PUSH_MESSAGE";
    private static PushAgent instance;

    private final Context context;
    private volatile UmengMessageHandler handler;
    private boolean debugMode, pushCheck;

    private PushAgent(Context context) {
        this.context = context;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                try {
                    handler.handleMessage(ctx, new UMessage(new JSONObject(intent.getStringExtra("body"))));
                } catch (Exception e) {
                    UmLog.e("PushAgent", "message not handled: " + e);
                }
            }
        }, new IntentFilter(ACTION_MESSAGE), Context.RECEIVER_NOT_EXPORTED);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setPushCheck(boolean pushCheck) {
        this.pushCheck = pushCheck;
    }

    public void register(final IUmengRegisterCallback callback) {
        final String token = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").substring(0, 44);
        if (debugMode) {
            UmLog.d("PushAgent", "device token " + token + ", push check " + pushCheck);
        }
        // the token is handed to the app's main process only
        for (ActivityManager.RunningAppProcessInfo p : ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            if (p.pid == Process.myPid() && p.processName.equals(context.getPackageName())) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(token);
                    }
                });
            }
        }
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        handler = messageHandler;
    }
}
