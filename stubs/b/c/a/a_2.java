// Stand-in for the unknown obfuscated logger b.c.a.a_2: k = debug, e = error, l = tagged info, all to android.util.Log.
package b.c.a;

import android.util.Log;

public class a_2 {

    private static final String TAG = "a_2";

    public static void k(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void l(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
