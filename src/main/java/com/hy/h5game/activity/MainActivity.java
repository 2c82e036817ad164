/*
 * Hosts an HTML5 game in an X5WebView and acts as its native bridge. Requests arrive as EventBus
 * EventParam events keyed by a numeric type, and onMessageEvent dispatches them to ad views,
 * WeChat login and share, background file downloads and APK installation. Results go back to the
 * page by running a named JavaScript function. onCreate shows a splash fragment, asks for runtime
 * permissions and then calls start, which either sends an activation report or goes straight to
 * init; init registers the WeChat API, sets up touch and keyboard handling and loads the game URL.
 * Login state lives in userInfoStr and loginFunName, and both the token check and the refresh
 * paths end by posting a type 10010 event that hands the user JSON to the page.
 */
package com.hy.h5game.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bytedance.applog.AppLog;
import com.hy.h5game.MainAplication;
import com.hy.h5game.R;
import com.hy.h5game.bean.BannerAdItem;
import com.hy.h5game.bean.NativeExpressItem;
import com.hy.h5game.bean.RewardVideoAdItem;
import com.hy.h5game.bean.ShareWebItem;
import com.hy.h5game.bean.TTNativeExpressItem;
import com.hy.h5game.common.AppConfig;
import com.hy.h5game.common.AppSetting;
import com.hy.h5game.common.BaseActivity;
import com.hy.h5game.common.EventParam;
import com.hy.h5game.fragment.SplashFragment;
import com.hy.h5game.interfaceListener.PermissionListener;
import com.hy.h5game.utils.GetSystemInfoUtil;
import com.hy.h5game.utils.HYSDK;
import com.hy.h5game.utils.HeaderStringRequest;
import com.hy.h5game.utils.InstallUtil;
import com.hy.h5game.utils.Utils;
import com.hy.h5game.utils.VolleySingleton;
import com.hy.h5game.view.BannerExpressView;
import com.hy.h5game.view.FullScreenVideoView;
import com.hy.h5game.view.InteractionExpressView;
import com.hy.h5game.view.NativeExpressView;
import com.hy.h5game.view.RewardVideoView;
import com.hy.h5game.x5WebView.X5WebView;
import com.leon.channel.helper.ChannelReaderUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.qq.gdt.action.GDTAction;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.DownloadListener;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements DownloadListener {
    /**
     * Splash shown over R.id.frame from onCreate; DelayRunnable removes it when a type 10006 or
     * 10012 event arrives.
     */
    private SplashFragment splashFragment;
    private FrameLayout expressBannerContainer; // 横幅banner广告模版
    private FrameLayout nativeExpressContainer; // 信息流广告模版
    /**
     * Null before onCreate assigns it, when onCreate takes the early-finish branch, and after
     * onDestroy, so lifecycle and download callbacks check it before use.
     */
    private X5WebView webView;
    /**
     * Kept in a field so onActivityResult can call install() again on the same instance after the
     * InstallUtil.UNKNOWN_CODE request returns.
     */
    private InstallUtil mInstallUtil;
    /**
     * Channel read from the installed package; start compares it with the value saved under
     * "channel" in the userInfo preferences.
     */
    private String channel;
    /**
     * Last item shared, kept so a later share-success event (type 10011, code 0) can report its
     * title and url.
     */
    private ShareWebItem shareWebItem;
    /**
     * Holds the Picasso Target strongly; Picasso keeps only a weak reference to targets, so an
     * unreferenced anonymous Target could be collected before the thumbnail arrives and the share
     * would never be sent.
     */
    private Target shareTarget;
    /**
     * mScreenHeight is the display height captured in onCreate; touchPosition is the y of the last
     * ACTION_DOWN on the web view. Both feed the scroll calculation in addLayoutListener.
     */
    private int mScreenHeight,touchPosition;
    /**
     * userInfoStr is the stored WeChat user JSON read on a 10006 event; loginFunName is the page
     * function that the 10010 branch calls with the login result.
     */
    private String userInfoStr,loginFunName;

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * main looper; used to post DelayRunnable.
     */
    private Handler mHandler = new Handler();

    /**
     * Runs on the main thread for each posted EventParam. Every if tests one type code
     * independently, and each branch casts getArgs, getArgs2 or getArgs3 to the payload class that
     * type expects.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventParam event) {
        // banner广告
        if (event.getType() == 10001) {
            BannerAdItem bannerAdItem = (BannerAdItem) event.getArgs();
            if (bannerAdItem != null) {
                new BannerExpressView().showBannerExpressView(MainActivity.this, expressBannerContainer, bannerAdItem.codeId, bannerAdItem.expressViewWidth, bannerAdItem.expressViewHeight, bannerAdItem.position, bannerAdItem.margin, bannerAdItem.isPreLoad);
                // The display report is sent only when isPreLoad is false, so a preload request
                // produces no report; this branch passes 3 and 1 to showVideoReport.
                if (!bannerAdItem.isPreLoad) {
                    HYSDK.showVideoReport(this, 3, 1);
                }
            }
        }
        // 信息流广告
        if (event.getType() == 10004) {
            NativeExpressItem nativeExpressItem = (NativeExpressItem) event.getArgs();
            if (nativeExpressItem != null) {
                new NativeExpressView().showNativeExpressView(MainActivity.this, nativeExpressContainer, nativeExpressItem.codeId, nativeExpressItem.expressViewWidth, nativeExpressItem.expressViewHeight, nativeExpressItem.position,nativeExpressItem.margin, nativeExpressItem.isPreLoad);
                if (!nativeExpressItem.isPreLoad) {
                    // Same rule as the banner branch, with 2 and 1 as the report arguments.
                    HYSDK.showVideoReport(this, 2, 1);
                }
            }
        }
        // 插屏广告
        if (event.getType() == 10014) {
            TTNativeExpressItem nativeExpressItem = (TTNativeExpressItem) event.getArgs();
            if (nativeExpressItem != null) {
                new InteractionExpressView().showInteractionExpressView(this, nativeExpressItem.codeId, nativeExpressItem.expressViewWidth, nativeExpressItem.expressViewHeight, nativeExpressItem.isPreLoad);
                if (!nativeExpressItem.isPreLoad) {
                    // Same rule again, with 4 and 1 as the report arguments.
                    HYSDK.showVideoReport(this, 4, 1);
                }
            }
        }
        // 激励广告
        if (event.getType() == 10002) {
            RewardVideoAdItem rewardVideoAdItem = (RewardVideoAdItem) event.getArgs();
            if (rewardVideoAdItem != null) {
                // Unlike the other ad kinds, the reward view is handed the web view itself rather
                // than an ad container.
                new RewardVideoView().showRewardVideoView(MainActivity.this, webView, rewardVideoAdItem.codeId, rewardVideoAdItem.rewardName, rewardVideoAdItem.rewardAmount, rewardVideoAdItem.userID, rewardVideoAdItem.mediaExtra, rewardVideoAdItem.orientation, rewardVideoAdItem.isPreLoad);
                if (!rewardVideoAdItem.isPreLoad) {
                    HYSDK.showVideoReport(this, 1, 1);
                }
            }
        }
        // 全屏视频广告
        if (event.getType() == 10003) {
            // getArgs is cast to String and getArgs2 to Integer here, and no display report is
            // sent for this ad kind.
            new FullScreenVideoView().showFullScreenVideoView(MainActivity.this, (String) event.getArgs(), (Integer) event.getArgs2());
        }
        // 移除banner和信息流广告
        if (event.getType() == 10005) {
            // Clears both containers, so banner and feed ads are removed together.
            expressBannerContainer.removeAllViews();
            nativeExpressContainer.removeAllViews();
        }
        // 初始化
        if (event.getType() == 10013) {
            // This is how init runs when start took the activation branch instead of calling init
            // directly.
            init();
        }
        // 微信网页授权
        if (event.getType() == 10006) {
            // A zero-delay post removes the splash on a later pass of the main loop rather than
            // inside this event dispatch.
            mHandler.postDelayed(new DelayRunnable(this, splashFragment), 0);
            // Saved before any asynchronous token check, so the 10010 branch can call the page
            // back later.
            loginFunName = (String) event.getArgs();
            userInfoStr = AppSetting.getInstance(MainActivity.this).getUserInfo(AppSetting.WX_USER_INFO);
            // With saved user info the token is checked first (isAccessTokenIsInvalid, then
            // refreshAccessToken, then sendAuth on failure); without it a fresh authorization
            // starts directly.
            if (!TextUtils.isEmpty(userInfoStr)) {
                isAccessTokenIsInvalid(this);
            } else {
                sendAuth();
            }
        }
        // 微信网页授权回调
        if (event.getType() == 10010) {
            JSONObject jb;
            try {
                // getArgs is a user JSON string, either the stored one re-posted by the token
                // check or the merged one from a refresh.
                jb = new JSONObject((String) event.getArgs());
                HYSDK.thirdPartyLogin(this, "weixin", jb.optString("unionid"), jb.optString("name"), jb.toString());
                // The "&imei=" text is stripped from the helper's result, so "&imei=86012" becomes
                // "86012" before it is added to the JSON.
                jb.put("imei", GetSystemInfoUtil.getIMEI(this).replace("&imei=", ""));
                jb.put("oaid", MainAplication.oaid);
                // Runs the saved page function with the JSON object as its argument, for example
                // javascript:onLogin({...}).
                webView.loadUrl("javascript:" + loginFunName + "(" + jb.toString() + ")");
            } catch (JSONException e) {
                Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        // 微信授权回调
        if (event.getType() == 10011) {
            // getArgs2 is the result code and getArgs the request kind: the toasts treat 1 as
            // authorization and 2 as sharing. Codes not listed, and code 0 with kind 1, do nothing
            // here.
            switch ((Integer) event.getArgs2()) {
                case -4: // 授权被拒绝
                    if ((Integer) event.getArgs() == 1) {
                        Toast.makeText(this, "授权拒绝", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case -2: // 授权取消
                    if ((Integer) event.getArgs() == 1) {
                        Toast.makeText(this, "授权取消", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case -5: // 授权或分享失败
                    if ((Integer) event.getArgs() == 1) {
                        Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
                    } else if ((Integer) event.getArgs() == 2) {
                        Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 0: // 分享成功
                    if ((Integer) event.getArgs() == 2) {
                        if (shareWebItem != null) {
                            // Share success is reported only when a 10007 event recorded an item;
                            // the final argument 6 is passed as is.
                            HYSDK.shareReport(this, shareWebItem.title, shareWebItem.url, 6);
                        }
                    }
                    break;
            }
        }
        // 分享到微信
        if (event.getType() == 10007) {
            // Stored in the field before sending so the 10011 success branch can report it.
            shareWebItem = (ShareWebItem) event.getArgs();
            if (shareWebItem != null) {
                final WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareWebItem.url;
                final WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = shareWebItem.title;
                msg.description = shareWebItem.description;
                // Without a thumbnail URL the message is sent at once. With one, sending waits for
                // Picasso and happens in either bitmap callback, so a failed image load still
                // shares the link without a thumbnail.
                if (!TextUtils.isEmpty(shareWebItem.thumbUrl)) {
                    Picasso.get().load(shareWebItem.thumbUrl).into(shareTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            msg.thumbData = Utils.bmpToByteArray(bitmap, false);
                            sendReq(msg);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            sendReq(msg);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
                } else {
                    sendReq(msg);
                }
            }
        }
        // 静默下载
        if (event.getType() == 10008) {
            // getArgs is the download URL, getArgs2 the file name resolved by
            // AppConfig.getFilePath, and getArgs3 the page function that receives {progress,
            // fileName} objects.
            FileDownloader.getImpl().create((String) event.getArgs())
                    .setPath(AppConfig.getFilePath(MainActivity.this, (String) event.getArgs2())) // 指定下载路径文件
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            JSONObject jb = new JSONObject();
                            try {
                                // The ratio is rounded to two decimals and turned into a percent:
                                // 512 of 2048 bytes gives 0.25 and reports 25.
                                float progress = new BigDecimal((float) soFarBytes / totalBytes).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                                jb.put("progress", (int) (progress * 100));
                                jb.put("fileName", event.getArgs2());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The activity can be destroyed while a download runs; webView is then
                            // null and the update is dropped.
                            if (webView != null) {
                                webView.loadUrl("javascript:" + event.getArgs3() + "(" + jb.toString() + ")");
                            }
                        }

                        @Override
                        protected void blockComplete(BaseDownloadTask task) {
                        }

                        @Override
                        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            JSONObject jb = new JSONObject();
                            try {
                                // Completion always reports 100, whatever the last progress value
                                // was.
                                jb.put("progress", 100);
                                jb.put("fileName", event.getArgs2());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (webView != null) {
                                webView.loadUrl("javascript:" + event.getArgs3() + "(" + jb.toString() + ")");
                            }
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        // Errors, retries, pauses and warnings are not forwarded, so the page sees
                        // only progress and completion.
                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                        }
                    }).start();
        }
        // 调用apk安装
        if (event.getType() == 10009) {
            // Install runs only after write-storage permission is granted; the InstallUtil built
            // for the file named by getArgs stays in mInstallUtil for onActivityResult.
            requestRunPermisssion(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                @Override
                public void onGranted() {
                    mInstallUtil = new InstallUtil(MainActivity.this, AppConfig.getFilePath(MainActivity.this, (String) event.getArgs()));
                    mInstallUtil.install();
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    Toast.makeText(MainActivity.this, "安装应用缺少必要的权限，无法安装", Toast.LENGTH_LONG).show();
                }
            });
        }
        // 获取openId和unionId
        if (event.getType() == 10012) {
            // Same flow as 10006, but it always starts a fresh authorization and ignores stored
            // user info.
            mHandler.postDelayed(new DelayRunnable(this, splashFragment), 0);
            loginFunName = (String) event.getArgs();
            sendAuth();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 从后台被带到前台时直接关闭
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            super.onCreate(savedInstanceState);
            finish();
        } else {
            // UI hiding and the fullscreen theme come before super.onCreate, since a theme set
            // after it would not apply to the window.
            Utils.hideBottomUI(getWindow());
            setTheme(R.style.AppCompatFullscreen);
            super.onCreate(savedInstanceState);
            WindowManager wm = (WindowManager)this
                    .getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            // Raw display height, used as the reference when addLayoutListener measures the
            // keyboard.
            mScreenHeight = wm.getDefaultDisplay().getHeight();
            setContentView(R.layout.activity_main);
            // 注册方法返回事件监听
            EventBus.getDefault().register(this);
            // 启动页
            splashFragment = new SplashFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frame, splashFragment);
            // The splash covers the game until DelayRunnable removes it.
            transaction.commit();
            // 引入浮层
            ViewStub viewStub = findViewById(R.id.content_viewstub);
            // The stub is inflated before the lookups below, so views from its layout can be
            // found.
            viewStub.inflate();
            // banner广告
            expressBannerContainer = findViewById(R.id.express_banner_container);
            // 信息流广告
            nativeExpressContainer = findViewById(R.id.native_express_container);
            // 判断OPPO手机是否有刘海区
            if (Utils.hasNotchAtOPPO(this)) {
                findViewById(R.id.header).setVisibility(View.VISIBLE);
            }
            webView = findViewById(R.id.wv);
            // Downloads started from the page are routed to onDownloadStart.
            webView.setDownloadListener(this);
            // 开启硬件加速
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            );
            // 请求权限
            requestRunPermisssion(new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, new PermissionListener() {
                @Override
                public void onGranted() {
                    // Both outcomes call start, so the game loads whether or not the permissions
                    // are granted.
                    start();
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    start();
                }
            });
            // 版本更新检测
            Utils.checkVerUpdate(this);
        }
    }

    private void start() {
        // Decides between an activation report and a direct init, based on whether the channel
        // changed since the last saved value.
        final SharedPreferences userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        channel = ChannelReaderUtil.getChannel(getApplicationContext());
        if (channel == null) {
            channel = "";
        }
        // A missing saved value (null) counts as a change. Example: first run, saved null, current
        // "" gives not equal, so the activation report runs. The null channel was already turned
        // into "" above, so equals is never called on null.
        if (!channel.equals(userInfo.getString("channel", null))) {
            long delayed =0;
            // Waits 500 ms when MainAplication.oaid is still empty, otherwise posts with zero
            // delay.
            if(TextUtils.isEmpty(MainAplication.oaid)){delayed=500;}
            // init is not called on this branch; it runs only when a type 10013 event arrives.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    HYSDK.activeReport(MainActivity.this, userInfo, channel);
                }
            }, delayed);
        } else {
            // Channel unchanged since the saved value, so the game loads straight away.
            init();
        }
    }

    /**
     * Relies on webView and the layout set up in onCreate. It is reached from start or from the
     * 10013 event, and it must run before sendAuth or sendReq because they use AppConfig.api.
     */
    private void init(){
        regToWx();
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Records only the press position; returning false leaves the touch to the web
                // view.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    touchPosition = (int)motionEvent.getY();
                }
                return false;
            }
        });
        // The downloader is set up before the game page is loaded, so 10008 download requests find
        // it ready.
        FileDownloader.setup(MainActivity.this);
        addLayoutListener(findViewById(R.id.activity_main));
        webView.loadUrl("https://h5game.example/game/index?v=2");
    }

    // 注册微信sdk
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        AppConfig.api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // 将该app注册到微信
        AppConfig.api.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * 微信网页授权
     */
    private void sendAuth() {
        // Without the client installed only a toast appears, and no login callback reaches the
        // page.
        if (!AppConfig.api.isWXAppInstalled()) {
            Toast.makeText(this, "未检测到微信客户端，请安装后重试", Toast.LENGTH_LONG).show();
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = getPackageName();
            AppConfig.api.sendReq(req);
        }
    }

    private String buildTransaction(final String type) {
        // Unique id built from the type followed by the current millisecond count, or the count
        // alone when type is null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void sendReq(WXMediaMessage msg) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Shares are always sent to the chat session scene.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        AppConfig.api.sendReq(req);
    }

    // 判断access_token是否有效
    private void isAccessTokenIsInvalid(final Context context) {
        // The 10006 branch calls this only with non-empty userInfoStr, and the check is repeated
        // here.
        if (!TextUtils.isEmpty(userInfoStr)) {
            JSONObject userInfoJson;
            try {
                userInfoJson = new JSONObject(userInfoStr);
                // Reads accessToken and openid from the stored JSON; a missing key throws
                // JSONException, which is only logged.
                StringRequest stringRequest = new HeaderStringRequest(Request.Method.GET, "https://api.weixin.qq.com/sns/auth?access_token=" + userInfoJson.getString("accessToken") + "&openid=" + userInfoJson.getString("openid"),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                try {
                                    // errcode 0 is treated as a valid token and the stored JSON is
                                    // re-posted as 10010; any other code tries a refresh, while an
                                    // unparseable reply or a network error starts a fresh
                                    // authorization.
                                    int errorCode = (new JSONObject(result)).getInt("errcode");
                                    if (errorCode == 0) {
                                        EventBus.getDefault().post(new EventParam(10010, userInfoStr));
                                    } else {
                                        refreshAccessToken(context);
                                    }
                                } catch (Exception e) {
                                    sendAuth();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                sendAuth();
                            }
                        });
                VolleySingleton.getVolleySingleton(context.getApplicationContext()).addToRequestQueue(stringRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 刷新access_token
    private void refreshAccessToken(final Context context) {
        if (!TextUtils.isEmpty(userInfoStr)) {
            JSONObject userInfoJson;
            try {
                userInfoJson = new JSONObject(userInfoStr);
                // Uses the stored refreshToken; the request is queued on the shared Volley queue
                // like the check above.
                StringRequest stringRequest = new HeaderStringRequest(Request.Method.GET, "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=YOUR_WX_APP_ID&grant_type=refresh_token&refresh_token=" + userInfoJson.getString("refreshToken"),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                try {
                                    JSONObject jb = new JSONObject(result);
                                    // A refresh is accepted only when openid, access_token and
                                    // refresh_token are all non-empty. The new tokens replace the
                                    // stored ones, and the merged JSON is saved under WX_USER_INFO
                                    // and posted as 10010, so the next check uses them.
                                    if (!TextUtils.isEmpty(jb.optString("openid")) && !TextUtils.isEmpty(jb.optString("access_token")) && !TextUtils.isEmpty(jb.optString("refresh_token"))) {
                                        userInfoJson.put("accessToken", jb.optString("access_token"));
                                        userInfoJson.put("refreshToken", jb.optString("refresh_token"));
                                        AppSetting.getInstance(context).addUserInfo(AppSetting.WX_USER_INFO, userInfoJson.toString());
                                        EventBus.getDefault().post(new EventParam(10010, userInfoJson.toString()));
                                    } else {
                                        sendAuth();
                                    }
                                } catch (Exception e) {
                                    sendAuth();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                sendAuth();
                            }
                        });
                VolleySingleton.getVolleySingleton(context.getApplicationContext()).addToRequestQueue(stringRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 交由系统打开下载地址
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Hands the URL to whatever app handles ACTION_VIEW instead of downloading inside the web
        // view.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 软键盘弹出时滚动布局，避免遮挡触摸位置
     */
    public void addLayoutListener(final View main) {
        // Runs on every layout pass of main, so the scroll follows the keyboard opening and
        // closing.
        main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // Example: screen 1920 and visible bottom 1200 give a keyboard of 720; a touch at
                // 1500 leaves a distance of 420 < 720, so main scrolls by 720 - 420 + 115 = 415.
                // With the keyboard closed the height is 0 and the view scrolls back to 0.
                int keyboardHeight = mScreenHeight - rect.bottom;
                int distance = mScreenHeight - touchPosition;
                if (distance < keyboardHeight) {
                    main.scrollTo(0, keyboardHeight - distance + 115);
                } else {
                    main.scrollTo(0, 0);
                }
            }
        });
    }

    /**
     * Android 点击返回按钮 退出app
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) and a confirmation dialog is shown; only the positive
        // button finishes, and the negative button just dismisses.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle("确定退出游戏吗?")
                    .setNegativeButton("再玩一会", null)
                    .setPositiveButton("退出游戏",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            }
                    ).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        // Analytics resume and start-app events are logged on every resume, not just the first.
        AppLog.onActivityResumed(this.getClass().getName(), this.hashCode());
        GDTAction.logAction("START_APP");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        AppLog.onActivityPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no event reaches onMessageEvent after the web view is
        // destroyed and set to null.
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * 安装应用的流程
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a RESULT_OK return for InstallUtil.UNKNOWN_CODE retries the install, using the
        // InstallUtil saved by the 10009 branch.
        if (resultCode == RESULT_OK && requestCode == InstallUtil.UNKNOWN_CODE) {
            mInstallUtil.install();
        }
    }

    /**
     * Static, with weak references, so a pending post keeps neither the activity nor the splash
     * fragment alive.
     */
    static class DelayRunnable implements Runnable {
        private WeakReference<Context> contextWeakReference;
        private WeakReference<SplashFragment> splashFragmentWeakReference;

        public DelayRunnable(Context context, SplashFragment fragment) {
            contextWeakReference = new WeakReference<>(context);
            splashFragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            if (contextWeakReference == null) {
                return;
            }
            SplashFragment splashFragment = splashFragmentWeakReference.get();
            // Removes the splash through the activity's support fragment manager, and only while
            // the fragment is still reachable.
            if (splashFragment != null) {
                FragmentActivity activity = (FragmentActivity) contextWeakReference.get();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(splashFragment);
                transaction.commit();
            }
        }
    }

}
