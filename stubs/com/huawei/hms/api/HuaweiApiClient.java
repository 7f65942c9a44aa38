// Stand-in for the Huawei HMS SDK: the client linking the app to HMS Core. As on a phone, connect()
// succeeds only when HMS Core (package com.huawei.hwid) is installed; callbacks run on the main looper.
package com.huawei.hms.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class HuaweiApiClient {

    public static final String HMS_PACKAGE = "com.huawei.hwid";

    public interface ConnectionCallbacks {
        void onConnected();
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Builder b;
    private volatile boolean connected;

    private HuaweiApiClient(Builder b) {
        this.b = b;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                b.context.getPackageManager().getPackageInfo(HMS_PACKAGE, 0);
                connected = true;
            } catch (PackageManager.NameNotFoundException e) {
                connected = false;
            }
            if (connected) {
                for (ConnectionCallbacks c : b.callbacks) {
                    c.onConnected();
                }
            } else {
                for (OnConnectionFailedListener l : b.failed) {
                    l.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public Context getContext() {
        return b.context;
    }

    public boolean hasApi(String api) {
        return b.apis.contains(api);
    }

    public static class Builder {
        final Context context;
        final List<String> apis = new ArrayList<>();
        final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        final List<OnConnectionFailedListener> failed = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder addApi(String api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            failed.add(l);
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient(this);
        }
    }
}
