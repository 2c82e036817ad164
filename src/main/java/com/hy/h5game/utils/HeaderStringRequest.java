/*
 * StringRequest variant that changes only how the response body is decoded; callbacks and
 * everything else come from Volley.
 */
package com.hy.h5game.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

public class HeaderStringRequest extends StringRequest {
    public HeaderStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    // 按UTF-8解析返回内容，避免中文乱码
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Any charset in the headers is ignored. Cache headers are still parsed, so Volley's
        // caching rules still apply.
        return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
    }
}
