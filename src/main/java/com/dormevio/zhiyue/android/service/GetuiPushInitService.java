/*
 * An Android service that only logs each start request and cannot be bound, since onBind returns
 * null.
 */
package com.dormevio.zhiyue.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dormevio.zhiyue.android.utils.Log;

/** Getui's push connection service: started by PushManager.initialize, sticky until turnOffPush. */
public class GetuiPushInitService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("GetuiPushInitService", "getui push service started");
        // START_STICKY: if the process is killed, the system recreates the service and calls
        // onStartCommand again, with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
