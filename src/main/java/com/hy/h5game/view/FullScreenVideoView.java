/*
 * Passes the code id and orientation straight to TTAdNative to show a full-screen video.
 */
package com.hy.h5game.view;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdNative;

public class FullScreenVideoView {
    public void showFullScreenVideoView(Activity activity, String codeId, int orientation) {
        new TTAdNative(activity).showVideoAd(codeId, orientation);
    }
}
