/*
 * JavaScript bridge that turns page calls into EventBus events. Each method packs its arguments
 * into a bean or passes them raw, then posts an EventParam with a fixed type: 10001 banner, 10002
 * reward video, 10003 full-screen video, 10004 feed ad, 10005 remove ads, 10006 login, 10007
 * share, 10008 download, 10009 install, 10012 open id, 10014 interstitial. Types 10010, 10011 and
 * 10013 are posted elsewhere in the same number space.
 */
package com.hy.h5game.x5WebView;

import android.webkit.JavascriptInterface;

import com.hy.h5game.bean.BannerAdItem;
import com.hy.h5game.bean.NativeExpressItem;
import com.hy.h5game.bean.RewardVideoAdItem;
import com.hy.h5game.bean.ShareWebItem;
import com.hy.h5game.bean.TTNativeExpressItem;
import com.hy.h5game.common.EventParam;

import org.greenrobot.eventbus.EventBus;

// 页面通过window.android调用，每个方法发出一个事件
public class AndroidInterface {
    /**
     * EventParam keeps at most three of these arguments.
     */
    private void post(int type, Object... args) {
        EventBus.getDefault().post(new EventParam(type, args));
    }

    /**
     * Generic so that banner and feed items keep their subtype on the way to place.
     */
    private <T extends TTNativeExpressItem> T express(T item, String codeId, float expressViewWidth, float expressViewHeight, boolean isPreLoad) {
        item.codeId = codeId;
        item.expressViewWidth = expressViewWidth;
        item.expressViewHeight = expressViewHeight;
        item.isPreLoad = isPreLoad;
        return item;
    }

    /**
     * Returns the same item so the calls can nest: express fills in sizing, then place adds the
     * edge and margin.
     */
    private BannerAdItem place(BannerAdItem item, int position, int margin) {
        item.position = position;
        item.margin = margin;
        return item;
    }

    @JavascriptInterface
    public void showBannerAd(String codeId, float expressViewWidth, float expressViewHeight, int position, int margin, boolean isPreLoad) {
        // For example, showBannerAd("b",300,50,1,20,false) posts 10001 with a BannerAdItem at the
        // bottom edge with margin 20.
        post(10001, place(express(new BannerAdItem(), codeId, expressViewWidth, expressViewHeight, isPreLoad), position, margin));
    }

    @JavascriptInterface
    public void showRewardVideoAd(String codeId, String rewardName, int rewardAmount, String userID, String mediaExtra, int orientation, boolean isPreLoad) {
        RewardVideoAdItem item = new RewardVideoAdItem();
        item.codeId = codeId;
        item.rewardName = rewardName;
        item.rewardAmount = rewardAmount;
        item.userID = userID;
        item.mediaExtra = mediaExtra;
        item.orientation = orientation;
        item.isPreLoad = isPreLoad;
        post(10002, item);
    }

    @JavascriptInterface
    public void showFullScreenVideoAd(String codeId, int orientation) {
        // Posted raw: codeId comes back from getArgs and the boxed orientation from getArgs2.
        post(10003, codeId, orientation);
    }

    @JavascriptInterface
    public void showNativeExpressAd(String codeId, float expressViewWidth, float expressViewHeight, int position, int margin, boolean isPreLoad) {
        // Built the same way as showBannerAd, but with a NativeExpressItem and type 10004.
        post(10004, place(express(new NativeExpressItem(), codeId, expressViewWidth, expressViewHeight, isPreLoad), position, margin));
    }

    @JavascriptInterface
    public void removeAd() {
        // Posted with no arguments, so every getter returns null.
        post(10005);
    }

    @JavascriptInterface
    public void wxLogin(String callback) {
        // callback is the name of the page function to call later, as in javascript:onLogin(...).
        post(10006, callback);
    }

    @JavascriptInterface
    public void shareToWx(String title, String description, String url, String thumbUrl) {
        ShareWebItem item = new ShareWebItem();
        item.title = title;
        item.description = description;
        item.url = url;
        item.thumbUrl = thumbUrl;
        post(10007, item);
    }

    @JavascriptInterface
    public void download(String url, String fileName, String callback) {
        // Exactly three arguments, which is as many as EventParam keeps.
        post(10008, url, fileName, callback);
    }

    @JavascriptInterface
    public void installApk(String fileName) {
        post(10009, fileName);
    }

    @JavascriptInterface
    public void getWxOpenId(String callback) {
        post(10012, callback);
    }

    @JavascriptInterface
    public void showInteractionAd(String codeId, float expressViewWidth, float expressViewHeight, boolean isPreLoad) {
        // Interstitials need no placement, so only express runs.
        post(10014, express(new TTNativeExpressItem(), codeId, expressViewWidth, expressViewHeight, isPreLoad));
    }
}
