/*
 * Ad request that adds a screen edge and margin to express-ad sizing.
 */
package com.hy.h5game.bean;

public class BannerAdItem extends TTNativeExpressItem {
    public int position; // 0 顶部，1 底部
    public int margin;
}
