/*
 * Writes messages to Android's log at info, debug or error level, under one shared tag or, for
 * printTag, the caller's tag; String.valueOf turns a null message into "null".
 */
package lib.log.util;

import android.util.Log;

/**
 * 日志输出：全工程共用的一个 Logger（各处以不同包名导入的 Logger 均指向此类）。
 */
public class Logger {

    private static final String TAG = "SyraRo";

    public static void log(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void printTag(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
