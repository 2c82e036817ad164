/*
 * Starts the system installer for an APK at the given path, sharing the file through the app's
 * FileProvider. On Android O and later, if the app may not install packages, install opens the
 * unknown-sources settings screen with request code UNKNOWN_CODE and returns. Nothing is installed
 * until install is called again after the user comes back.
 */
package com.hy.h5game.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import java.io.File;

public class InstallUtil {
    public static final int UNKNOWN_CODE = 2018;
    private Activity activity;
    private String path;

    public InstallUtil(Activity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    public void install() {
        // 8.0以上需先允许安装未知来源应用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())), UNKNOWN_CODE);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".fileprovider". getUriForFile throws if the path
        // lies outside the directories that provider exposes.
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path)), "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
