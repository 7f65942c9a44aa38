// Stand-in for the Tongdun (fraudmetrix) device-fingerprint SDK: init picks the environment.
package cn.fraudmetrix.android;

import android.content.Context;

public final class FMAgent {

    private static volatile String env;

    public static void init(Context context, boolean production) {
        env = production ? "production" : "sandbox";
        android.util.Log.i("FMAgent", "init for " + context.getPackageName() + " in " + env);
    }
}
