// Stand-in for OkGo 3 (com.lzy.okgo): posts work to the main thread.
package com.lzy.okgo.utils;

import android.os.Handler;
import android.os.Looper;

public class HttpUtils {

    private static Handler handler;

    public static void runOnUiThread(Runnable runnable) {
        synchronized (HttpUtils.class) {
            if (handler == null || handler.getLooper() != Looper.getMainLooper()) handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }
}
