/*
 * Static settings shared app-wide: the WeChat API handle, the base URL that HYSDK prefixes to
 * report paths, and paths in the app's external files directory.
 */
package com.hy.h5game.common;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

public class AppConfig {
    public static IWXAPI api;
    public static String BASE_URL = "https://h5game.example/api/";

    public static String getFilePath(Context context, String fileName) {
        return new File(context.getExternalFilesDir(null), fileName).getPath();
    }
}
