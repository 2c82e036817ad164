/*
 * Assorted helpers: converting a bitmap to PNG bytes, checking a system feature, hiding the
 * navigation bar, and checking for a newer app version. The version check fetches "version"
 * through HYSDK.report and shows an update dialog only when the served versionCode is greater than
 * the installed one.
 */
package com.hy.h5game.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.android.volley.Response;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

public class Utils {
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Compression runs before the optional recycle because a recycled bitmap can no longer be
        // compressed; the quality value has no effect on lossless PNG.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    public static boolean hasNotchAtOPPO(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static void hideBottomUI(Window window) {
        // In sticky immersive mode a swipe shows the bar briefly, and it then hides again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void checkVerUpdate(final Activity activity) {
        // No error listener is passed, so a failed request shows nothing.
        HYSDK.report(activity, "version?", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    final JSONObject jb = new JSONObject(result);
                    // Only a strictly larger code prompts: a served 2 against an installed 1 shows
                    // the dialog, while 1 against 1 does not.
                    if (jb.getInt("versionCode") > activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode) {
                        new AlertDialog.Builder(activity)
                                .setTitle("发现新版本")
                                .setNegativeButton("以后再说", null)
                                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // optString returns "" when the JSON has no url field.
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jb.optString("url"))));
                                    }
                                }).show();
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing versionCode ends here, and no dialog is shown.
                    e.printStackTrace();
                }
            }
        }, null);
    }
}
