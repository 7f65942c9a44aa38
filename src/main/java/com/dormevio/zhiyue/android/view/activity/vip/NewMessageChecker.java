package com.dormevio.zhiyue.android.view.activity.vip;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 定时向服务器查询新消息数；wakeUp 立即查一次
 */
public class NewMessageChecker {

    private static final String TAG = "NewMessageChecker";

    static final long PERIOD = 60 * 1000;

    private final ZhiyueModel model;
    private Thread worker;
    private volatile int count;

    public NewMessageChecker(ZhiyueModel model) {
        this.model = model;
    }

    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread("new-message-checker") {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    try {
                        count = model.queryNewMessageCount();
                    } catch (Exception e) {
                        Log.w(TAG, "check failed: " + e);
                    }
                    try {
                        synchronized (NewMessageChecker.this) {
                            NewMessageChecker.this.wait(PERIOD);
                        }
                    } catch (InterruptedException e) {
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

    public boolean isRunning() {
        return worker != null;
    }

    public int getCount() {
        return count;
    }
}
