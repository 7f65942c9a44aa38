// Stand-in for the support multidex library: ART (API 21+, the app's minimum) loads every dex itself.
package android.support.multidex;

import android.content.Context;
import android.os.Build;

public final class MultiDex {

    public static void install(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            throw new IllegalStateException("legacy multidex (before API 21) is not supported");
        }
    }
}
