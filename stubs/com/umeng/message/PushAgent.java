// Stand-in for the Umeng push SDK: register hands the callback this install's device token (made here
// from random UUIDs once) on the main looper. Message broadcast: action ACTION_MESSAGE, package = the
// app, String extra "body" = the message JSON (see UMessage); it reaches the app's message handler.
package com.umeng.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

import java.util.UUID;

public class PushAgent {

    public static final String ACTION_MESSAGE = "com.umeng.message.action.PUSH_MESSAGE";
    private static PushAgent instance;

    private final Context context;
    private volatile UmengMessageHandler handler;
    private boolean listening;
    private boolean debugMode;
    private boolean pushCheck;

    private PushAgent(Context context) {
        this.context = context;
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
        new Handler(Looper.getMainLooper()).post(() -> {
            SharedPreferences sp = context.getSharedPreferences("umeng_push_stub", Context.MODE_PRIVATE);
            String token = sp.getString("device_token", (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").substring(0, 44));
            sp.edit().putString("device_token", token).apply();
            if (debugMode) {
                UmLog.d("PushAgent", "device token " + token + ", push check " + pushCheck);
            }
            callback.onSuccess(token);
        });
    }

    public synchronized void setMessageHandler(UmengMessageHandler messageHandler) {
        handler = messageHandler;
        if (listening) {
            return;
        }
        listening = true;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                try {
                    handler.handleMessage(ctx, new UMessage(new JSONObject(intent.getStringExtra("body"))));
                } catch (Exception e) {
                    UmLog.e("PushAgent", "bad message: " + e);
                }
            }
        }, new IntentFilter(ACTION_MESSAGE), Context.RECEIVER_NOT_EXPORTED);
    }
}
