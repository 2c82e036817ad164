/*
 * Reads and writes string values by key in the private "appSetting" preferences file; getInstance
 * returns a new wrapper on each call, and all of them use the same file.
 */
package com.hy.h5game.common;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSetting {
    public static final String WX_USER_INFO = "wxUserInfo";
    private SharedPreferences preferences;

    private AppSetting(Context context) {
        preferences = context.getSharedPreferences("appSetting", Context.MODE_PRIVATE);
    }

    public static AppSetting getInstance(Context context) {
        return new AppSetting(context);
    }

    public String getUserInfo(String key) {
        // Null when the key was never stored.
        return preferences.getString(key, null);
    }

    public void addUserInfo(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
