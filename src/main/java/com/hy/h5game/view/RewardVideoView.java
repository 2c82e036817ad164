/*
 * Shows a reward video and passes the SDK's reward verdict to the page by calling
 * rewardVideoCallback.
 */
package com.hy.h5game.view;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.hy.h5game.x5WebView.X5WebView;

import org.json.JSONObject;

public class RewardVideoView {
    // 关闭后把奖励结果交给页面
    public void showRewardVideoView(Activity activity, final X5WebView webView, String codeId, String rewardName, int rewardAmount, String userID, String mediaExtra, int orientation, boolean isPreLoad) {
        // A preload returns without touching the SDK.
        if (isPreLoad) {
            return;
        }
        new TTAdNative(activity).showRewardVideoAd(codeId, rewardName, rewardAmount, userID, mediaExtra, orientation, new TTAdNative.RewardAdListener() {
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                // The values come from the SDK callback, not from the request. JSONObject.quote
                // turns the name into a JS string literal: true, "coin", 10 gives
                // rewardVideoCallback({"rewardVerify":true,"rewardName":"coin","rewardAmount":10}).
                webView.loadUrl("javascript:rewardVideoCallback({\"rewardVerify\":" + rewardVerify + ",\"rewardName\":" + JSONObject.quote(rewardName) + ",\"rewardAmount\":" + rewardAmount + "})");
            }
        });
    }
}
