package com.syvetor.biwho.utils;

import android.util.Log;

/** Log wrapper with one tag; messages below the level (android.util.Log priorities) are dropped. */
public class VLog {
    private static String sTag = "VLog";
    private static int sLevel = Log.VERBOSE;

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void w(String format, Object... args) {
        if (sLevel <= Log.WARN) {
            Log.w(sTag, String.format(format, args));
        }
    }
}
