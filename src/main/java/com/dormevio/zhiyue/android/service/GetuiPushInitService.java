package com.dormevio.zhiyue.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dormevio.zhiyue.android.utils.Log;

/**
 * The service Getui's PushManager.initialize starts to keep its push connection; it stays running
 * (sticky) until PushManager.turnOffPush stops it. Messages and the client id do not pass through it:
 * they reach GetuiPushMessageService.
 */
public class GetuiPushInitService extends Service {

    private static final String TAG = "GetuiPushInitService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "getui push service started");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
