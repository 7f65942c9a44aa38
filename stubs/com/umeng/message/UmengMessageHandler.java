// Stand-in for the Umeng push SDK: the in-app message handler; custom messages go to dealWithCustomMessage.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void handleMessage(Context context, UMessage msg) {
        if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
            dealWithCustomMessage(context, msg);
        } else {
            UmLog.i("Umeng", "notification " + msg.msg_id + " not shown");
        }
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
        UmLog.i("Umeng", "custom message " + msg.msg_id + " ignored");
    }
}
