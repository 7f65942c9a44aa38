// Stand-in for the Umeng push SDK: message statistics, recorded by message id (Umeng uploads them).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UTrack {

    private static final UTrack INSTANCE = new UTrack();

    public final List<String> clicked = new CopyOnWriteArrayList<>();
    public final List<String> dismissed = new CopyOnWriteArrayList<>();

    public static UTrack getInstance(Context context) {
        return INSTANCE;
    }

    public void trackMsgClick(UMessage msg) {
        clicked.add(msg.msg_id);
    }

    public void trackMsgDismissed(UMessage msg) {
        dismissed.add(msg.msg_id);
    }
}
