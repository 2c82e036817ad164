/*
 * Loads an express ad of the given size and places it in a FrameLayout at the top or bottom edge,
 * centred horizontally.
 */
package com.hy.h5game.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdNative;

public class BannerExpressView {
    public void showBannerExpressView(Activity activity, final FrameLayout container, String codeId, float expressViewWidth, float expressViewHeight, final int position, final int margin, final boolean isPreLoad) {
        new TTAdNative(activity).loadExpressAd(codeId, expressViewWidth, expressViewHeight, new TTAdNative.ExpressAdListener() {
            @Override
            public void onExpressAdLoad(View ad) {
                // A preload fetches the ad but leaves the container untouched.
                if (isPreLoad) {
                    return;
                }
                // position 0 means the top edge; any other value, not only 1, means the bottom.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, (position == 0 ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL);
                // Both margins get the same value, so one number serves whichever edge was chosen.
                params.topMargin = margin;
                params.bottomMargin = margin;
                // Clearing the container first keeps at most one ad in it.
                container.removeAllViews();
                container.addView(ad, params);
            }
        });
    }
}
