// Stand-in for the ad SDK (the ad service is not rebuilt): its ads are placeholders, 广告 on a solid colour.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTAdNative {
    private final Activity activity;

    public TTAdNative(Activity activity) {
        this.activity = activity;
    }

    public interface ExpressAdListener {
        void onExpressAdLoad(View ad);
    }

    public interface RewardAdListener {
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }

    /**
     * This stub ignores codeId and calls the listener at once with a local placeholder, unlike the
     * real SDK, which requests an ad for that code id from its service.
     */
    public void loadExpressAd(String codeId, float width, float height, ExpressAdListener listener) {
        float density = activity.getResources().getDisplayMetrics().density;
        TextView ad = placeholder();
        ad.setWidth((int) (width * density));
        ad.setHeight((int) (height * density));
        listener.onExpressAdLoad(ad);
    }

    public Dialog showAd(View ad, int theme) {
        Dialog dialog = new Dialog(activity, theme);
        dialog.setContentView(ad);
        dialog.show();
        return dialog;
    }

    public Dialog showVideoAd(String codeId, int orientation) {
        return showAd(placeholder(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    // closing the video verifies the reward asked for
    public void showRewardVideoAd(String codeId, final String rewardName, final int rewardAmount, String userID, String mediaExtra, int orientation, final RewardAdListener listener) {
        showVideoAd(codeId, orientation).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onRewardVerify(true, rewardAmount, rewardName);
            }
        });
    }

    private TextView placeholder() {
        TextView ad = new TextView(activity);
        ad.setText("广告");
        ad.setBackgroundColor(Color.rgb(230, 120, 0));
        ad.setGravity(Gravity.CENTER);
        return ad;
    }
}
