/*
 * Logs the milliseconds between start and end, kept in one static field shared by every caller.
 */
package com.norvara.makeup.utils;

import android.util.Log;

/**
 * 耗时统计
 */
public class TimeAopUtils {
    private static long startTime;

    public static void start() {
        startTime = System.currentTimeMillis();
    }

    public static void end(String tag, String name) {
        Log.d(tag, name + " took " + (System.currentTimeMillis() - startTime) + " ms");
    }
}
