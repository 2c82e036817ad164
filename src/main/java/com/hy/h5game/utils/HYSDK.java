/*
 * Sends GET reports to the back end. Each public method builds a path with query parameters and
 * hands it to report. report prefixes AppConfig.BASE_URL, appends the IMEI suffix and queues the
 * request on the shared Volley queue. Of these methods, only activeReport listens for the outcome,
 * and it posts event 10013 whether the request succeeds or fails.
 */
package com.hy.h5game.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hy.h5game.MainAplication;
import com.hy.h5game.common.AppConfig;
import com.hy.h5game.common.EventParam;

import org.greenrobot.eventbus.EventBus;

public class HYSDK {
    // 激活上报，成功后记录渠道；无论成败都进入游戏
    public static void activeReport(Context context, final SharedPreferences userInfo, final String channel) {
        report(context, "active?channel=" + Uri.encode(channel) + "&oaid=" + Uri.encode(MainAplication.oaid), new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // Any successful response counts as success; its body is not read.
                userInfo.edit().putString("channel", channel).apply();
                EventBus.getDefault().post(new EventParam(10013));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Posting the same event as the success path keeps startup moving when the server
                // fails.
                EventBus.getDefault().post(new EventParam(10013));
            }
        });
    }

    // adType: 1 激励视频 2 信息流 3 banner 4 插屏
    public static void showVideoReport(Context context, int adType, int status) {
        report(context, "videoReport?adType=" + adType + "&status=" + status, null, null);
    }

    public static void thirdPartyLogin(Context context, String platform, String unionid, String name, String json) {
        // unionid, name and info are percent-encoded; platform goes in as given.
        report(context, "thirdPartyLogin?platform=" + platform + "&unionid=" + Uri.encode(unionid) + "&name=" + Uri.encode(name) + "&info=" + Uri.encode(json), null, null);
    }

    public static void shareReport(Context context, String title, String url, int platform) {
        report(context, "shareReport?title=" + Uri.encode(title) + "&url=" + Uri.encode(url) + "&platform=" + platform, null, null);
    }

    static void report(Context context, String path, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The application context keeps the singleton queue from holding an activity. The path
        // must already contain "?" because the suffix starts with "&": "version?" becomes BASE_URL
        // + "version?&imei=…".
        VolleySingleton.getVolleySingleton(context.getApplicationContext()).addToRequestQueue(new HeaderStringRequest(Request.Method.GET, AppConfig.BASE_URL + path + GetSystemInfoUtil.getIMEI(context), listener, errorListener));
    }
}
