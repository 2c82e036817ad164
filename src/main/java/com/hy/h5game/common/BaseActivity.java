/*
 * Activity base that runs a runtime-permission request and reports the outcome to one listener.
 * requestRunPermisssion narrows the list to permissions not yet granted. When none remain it calls
 * onGranted at once; otherwise it asks the system with request code 1. onRequestPermissionsResult
 * then re-checks the same permissions and calls the stored listener.
 */
package com.hy.h5game.common;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.hy.h5game.interfaceListener.PermissionListener;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {
    /**
     * Replaced by each request, so only the latest listener hears a result.
     */
    private PermissionListener permissionListener;

    public void requestRunPermisssion(String[] permissions, PermissionListener listener) {
        permissionListener = listener;
        List<String> deniedPermission = denied(permissions);
        if (deniedPermission.isEmpty()) {
            listener.onGranted();
        } else {
            ActivityCompat.requestPermissions(this, deniedPermission.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Decides from the current grant state rather than grantResults, so any permission still
        // missing goes to onDenied.
        List<String> deniedPermission = denied(permissions);
        if (deniedPermission.isEmpty()) {
            permissionListener.onGranted();
        } else {
            permissionListener.onDenied(deniedPermission);
        }
    }

    private List<String> denied(String[] permissions) {
        List<String> deniedPermission = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermission.add(permission);
            }
        }
        return deniedPermission;
    }
}
