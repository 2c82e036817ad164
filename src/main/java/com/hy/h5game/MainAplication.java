/*
 * Application subclass holding one process-wide static value, the device OAID.
 */
package com.hy.h5game;

import android.app.Application;

public class MainAplication extends Application {
    // 设备OAID，未获取到时为空
    public static String oaid = "";
}
