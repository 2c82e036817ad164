// Stand-in for the GDT action analytics service (not rebuilt): logs each call.
package com.qq.gdt.action;

import android.util.Log;

public class GDTAction {
    public static void logAction(String action) {
        Log.d("GDTAction", action);
    }
}
