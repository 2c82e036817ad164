/*
 * Adds nothing to BannerAdItem; feed-ad requests are built from it.
 */
package com.hy.h5game.bean;

public class NativeExpressItem extends BannerAdItem {
}
