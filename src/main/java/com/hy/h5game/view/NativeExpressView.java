/*
 * Feed ads reuse banner placement unchanged: every argument is forwarded, so the position, margin
 * and preload rules are the same.
 */
package com.hy.h5game.view;

import android.app.Activity;
import android.widget.FrameLayout;

public class NativeExpressView extends BannerExpressView {
    public void showNativeExpressView(Activity activity, FrameLayout container, String codeId, float expressViewWidth, float expressViewHeight, int position, int margin, boolean isPreLoad) {
        showBannerExpressView(activity, container, codeId, expressViewWidth, expressViewHeight, position, margin, isPreLoad);
    }
}
