/*
 * Base ad request: code id, view size, and whether to only preload.
 */
package com.hy.h5game.bean;

public class TTNativeExpressItem {
    public String codeId;
    public float expressViewWidth;
    public float expressViewHeight;
    public boolean isPreLoad;
}
