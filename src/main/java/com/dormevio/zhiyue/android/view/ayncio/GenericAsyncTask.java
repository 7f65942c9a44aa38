/*
 * Runs query on a shared cached thread pool and delivers its exception, result and what code to
 * the Callback through a Handler on the main looper. onBegin runs synchronously on the calling
 * thread before the work is queued. Subclasses fill the Result they receive, and an exception
 * leaves its fields as they were set so far.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台执行 query，结果与异常交给主线程上的 Callback
 */
public abstract class GenericAsyncTask<T> {

    /**
     * Cached pool: threads are created as needed and reused, and the pool is shared by every task.
     */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface Callback {
        void onBegin();

        void handle(Exception ex, Object result, int what);
    }

    public class Result {
        public T result;
        public int what;
    }

    private Callback callback;

    protected abstract void query(Result result) throws Exception;

    public GenericAsyncTask setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void execute() {
        if (callback != null) {
            callback.onBegin();
        }
        // Built from the main looper, so handle runs on the main thread whichever thread called
        // execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = new Result();
                Exception error = null;
                try {
                    query(result);
                } catch (Exception e) {
                    error = e;
                }
                // Without a callback the outcome, including any exception, is dropped.
                if (callback != null) {
                    final Exception ex = error;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // result.what is 0 unless query set it.
                            callback.handle(ex, result.result, result.what);
                        }
                    });
                }
            }
        });
    }
}
