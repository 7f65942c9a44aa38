// Stand-in for the Huawei HMS SDK: connect() succeeds, on the main looper, only when HMS Core is installed.
package com.huawei.hms.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class HuaweiApiClient {

    public interface ConnectionCallbacks {
        void onConnected();
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private ConnectionCallbacks callbacks;
    private OnConnectionFailedListener failed;
    private volatile boolean connected;

    private HuaweiApiClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    failed.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                    return;
                }
                connected = true;
                callbacks.onConnected();
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {
        private final HuaweiApiClient client;

        public Builder(Context context) {
            client = new HuaweiApiClient(context);
        }

        /** HuaweiPush.PUSH_API, the only API here. */
        public Builder addApi(String api) {
            // The api argument is ignored in this stub; the HMS builder records each added API for
            // connect().
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            client.callbacks = c;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            client.failed = l;
            return this;
        }

        public HuaweiApiClient build() {
            return client;
        }
    }
}
