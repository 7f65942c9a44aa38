// Stand-in for the support multidex library: nothing to do, ART (API 21+, the app's minimum) loads every dex.
package android.support.multidex;

public final class MultiDex {

    public static void install(android.content.Context context) {
    }
}
