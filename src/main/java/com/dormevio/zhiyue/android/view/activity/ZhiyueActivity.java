package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dormevio.zhiyue.android.view.ActivityManager;

/**
 * Base of the app's screens: every screen is tracked by {@link ActivityManager} while it lives,
 * so that exiting the app can close all of them.
 */
public class ZhiyueActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added after super.onCreate and removed before super.onDestroy, so the manager holds a
        // screen only while it lives.
        ActivityManager.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().remove(this);
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }
}
