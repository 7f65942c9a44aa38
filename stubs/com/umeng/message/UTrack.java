// Stand-in for the Umeng push SDK: message statistics (Umeng uploads them; logged here).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

public class UTrack {

    private static final UTrack INSTANCE = new UTrack();

    public static UTrack getInstance(Context context) {
        return INSTANCE;
    }

    public void trackMsgClick(UMessage msg) {
        UmLog.i("UTrack", "clicked " + msg.msg_id);
    }

    public void trackMsgDismissed(UMessage msg) {
        UmLog.i("UTrack", "dismissed " + msg.msg_id);
    }
}
