/*
 * Loads an express ad and, unless only preloading, shows it as a dialog-themed interstitial.
 */
package com.hy.h5game.view;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;

public class InteractionExpressView {
    public void showInteractionExpressView(Activity activity, String codeId, float expressViewWidth, float expressViewHeight, final boolean isPreLoad) {
        // Kept in a final local so the load callback can call showAd on the same instance.
        final TTAdNative adNative = new TTAdNative(activity);
        adNative.loadExpressAd(codeId, expressViewWidth, expressViewHeight, new TTAdNative.ExpressAdListener() {
            @Override
            public void onExpressAdLoad(View ad) {
                if (!isPreLoad) {
                    adNative.showAd(ad, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
                }
            }
        });
    }
}
