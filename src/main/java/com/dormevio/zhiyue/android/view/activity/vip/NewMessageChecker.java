package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcastReceiver;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

/**
 * 定时向服务器查询新消息数，交给消息角标；wakeUp 立即查一次
 */
public class NewMessageChecker {

    private static final String TAG = "NewMessageChecker";

    /**
     * The interval is 60,000 ms, one query a minute unless wakeUp cuts the wait short.
     */
    static final long PERIOD = 60 * 1000;

    private final Context context;
    private final ZhiyueModel model;
    private Thread worker;

    public NewMessageChecker(Context context, ZhiyueModel model) {
        this.context = context;
        this.model = model;
    }

    public synchronized void start() {
        // Calling start again while the worker runs does nothing.
        if (worker != null) {
            return;
        }
        worker = new Thread("new-message-checker") {
            @Override
            public void run() {
                // The first query runs at once, before any wait.
                while (!isInterrupted()) {
                    try {
                        // setPackage keeps the badge broadcast inside this app.
                        context.sendBroadcast(new Intent(BadgeBroadcastReceiver.ACTION).setPackage(context.getPackageName())
                                .putExtra(BadgeBroadcastReceiver.EXTRA_TYPE, BadgeRequestFactory.Type.MESSAGE.name())
                                .putExtra(BadgeBroadcastReceiver.EXTRA_COUNT, model.queryNewMessageCount()));
                    } catch (Exception e) {
                        // A failed query is only logged; the next round tries again.
                        Log.w(TAG, "check failed: " + e);
                    }
                    try {
                        synchronized (NewMessageChecker.this) {
                            // Waiting on this object's monitor lets wakeUp's notifyAll end the
                            // wait early.
                            NewMessageChecker.this.wait(PERIOD);
                        }
                    } catch (InterruptedException e) {
                        // stop interrupts the wait, and the thread ends here.
                        return;
                    }
                }
            }
        };
        worker.start();
    }

    public synchronized void wakeUp() {
        notifyAll();
    }

    public synchronized void stop() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }
}
