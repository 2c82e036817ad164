// Stand-in for the AppLog analytics service (not rebuilt): logs each call.
package com.bytedance.applog;

import android.util.Log;

public class AppLog {
    public static void onActivityResumed(String name, int hashCode) {
        Log.d("AppLog", "resumed " + name + " " + hashCode);
    }

    public static void onActivityPause() {
        Log.d("AppLog", "paused");
    }
}
