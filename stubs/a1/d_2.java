// Stand-in for Capacitor's logger: writes to the Android log under the "Capacitor" tag.
package a1;

import android.util.Log;

public final class d_2 {
    private static final String TAG = "Capacitor";

    public static void e(String message) {
        Log.d(TAG, message);
    }

    public static void g(String message) {
        Log.e(TAG, message);
    }

    public static void h(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
