/*
 * Receives WeChat's answers and turns a successful login into stored user info. onCreate passes
 * the launch intent to AppConfig.api, which calls back onResp. A successful SendAuth answer starts
 * two chained GETs, first trading the code for a token and then the token for user info. Any other
 * answer is posted as event 10011 with its type and error code.
 */
package com.hy.h5game.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.hy.h5game.common.AppConfig;
import com.hy.h5game.common.AppSetting;
import com.hy.h5game.common.EventParam;
import com.hy.h5game.utils.HeaderStringRequest;
import com.hy.h5game.utils.VolleySingleton;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppConfig.api must be set before this activity starts, or this line throws.
        AppConfig.api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            get("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&grant_type=authorization_code&code=" + ((SendAuth.Resp) resp).code, null);
        } else {
            EventBus.getDefault().post(new EventParam(10011, resp.getType(), resp.errCode));
        }
        // The activity finishes in both branches; the queued requests still complete because they
        // use the application context.
        finish();
    }

    // 先用code换取token，再用token获取用户信息
    private void get(String url, final JSONObject token) {
        VolleySingleton.getVolleySingleton(getApplicationContext()).addToRequestQueue(new HeaderStringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    // A null token marks the first step. This reply holds access_token and openid,
                    // and the same JSON is passed on as token to the second step.
                    if (token == null) {
                        get("https://api.weixin.qq.com/sns/userinfo?access_token=" + jb.getString("access_token") + "&openid=" + jb.getString("openid"), jb);
                        return;
                    }
                    JSONObject userInfo = new JSONObject();
                    userInfo.put("openid", jb.getString("openid"));
                    // unionid and nickname use optString, so missing values become ""; a missing
                    // openid throws and aborts.
                    userInfo.put("unionid", jb.optString("unionid"));
                    userInfo.put("name", jb.optString("nickname"));
                    userInfo.put("accessToken", token.getString("access_token"));
                    userInfo.put("refreshToken", token.getString("refresh_token"));
                    // Stored before 10010 is posted, so subscribers that read WX_USER_INFO see the
                    // new value.
                    AppSetting.getInstance(getApplicationContext()).addUserInfo(AppSetting.WX_USER_INFO, userInfo.toString());
                    EventBus.getDefault().post(new EventParam(10010, userInfo.toString()));
                } catch (JSONException e) {
                    // Malformed JSON or a missing required field ends the login here without
                    // posting any event.
                    e.printStackTrace();
                }
            }
        }, null));
    }
}
