/*
 * Builds MainActivity under Robolectric with all its requested permissions granted, then waits for
 * its WebView to load a page and prints that URL.
 */
package com.hy.h5game;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.hy.h5game.activity.MainActivity;
import com.hy.h5game.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

// Not a test: starts the launcher activity as Android would and prints the URL the game loaded.
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        AppConfig.BASE_URL = "http://127.0.0.1:9/"; // no back end here
        Application app = RuntimeEnvironment.getApplication();
        // Granting the manifest's requested permissions before the activity is created lets the
        // activity's permission checks pass.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        WebView webView = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.wv);
        // Up to 100 rounds, each sleeping 100 ms and advancing the main looper by 100 ms, cover
        // about 10 s; if nothing has loaded by then, null is printed.
        for (int i = 0; i < 100 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("Loaded URL: " + shadowOf(webView).getLastLoadedUrl());
    }
}
