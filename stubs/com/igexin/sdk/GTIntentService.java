// Stand-in for the Getui SDK: the base of the app's message service. Start intents carry PushManager's
// extras: int "action" 10001 = message ("taskid", "messageid", byte[] "payload"), 10002 = "clientid".
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    void attach(Context context) {
        attachBaseContext(context);
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        int action = i == null ? 0 : i.getIntExtra("action", 0);
        if (action == PushManager.ACTION_MSG_DATA) {
            onReceiveMessageData(getApplicationContext(), new GTTransmitMessage(i.getStringExtra("taskid"),
                    i.getStringExtra("messageid"), i.getByteArrayExtra("payload")));
        } else if (action == PushManager.ACTION_CLIENT_ID) {
            onReceiveClientId(getApplicationContext(), i.getStringExtra("clientid"));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);
    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);
    public abstract void onReceiveClientId(Context context, String clientid);
    public abstract void onReceiveOnlineState(Context context, boolean online);
    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
