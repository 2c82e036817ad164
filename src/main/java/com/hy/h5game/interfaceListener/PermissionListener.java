/*
 * Callback for BaseActivity permission requests: either all granted, or the list still denied.
 */
package com.hy.h5game.interfaceListener;

import java.util.List;

public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermission);
}
