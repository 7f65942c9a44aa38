// Stand-in for the Tongdun (fraudmetrix) device-fingerprint SDK: init picks the environment.
package cn.fraudmetrix.android;

import android.content.Context;

public final class FMAgent {

    public static volatile boolean production;

    public static void init(Context context, boolean isProduction) {
        production = isProduction;
    }
}
