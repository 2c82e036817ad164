/*
 * Robolectric tests that drive MainActivity from the outside. The page side is driven through the
 * AndroidInterface registered on its WebView, WeChat through a proxy IWXAPI, and the network
 * through a local HttpServer. setUp points BASE_URL at the server and rewrites WeChat API URLs to
 * it, so both back ends answer from the answers map. Each test triggers an action, settles the
 * main looper while the network threads run, then checks requests, views, dialogs, intents, toasts
 * and the last URL the WebView loaded.
 */
package com.hy.h5game;

import android.*;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.android.volley.toolbox.*;
import com.hy.h5game.activity.MainActivity;
import com.hy.h5game.common.*;
import com.hy.h5game.utils.*;
import com.hy.h5game.wxapi.WXEntryActivity;
import com.hy.h5game.x5WebView.AndroidInterface;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.*;
import com.tencent.mm.opensdk.modelbase.*;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.openapi.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// A server on 127.0.0.1 stands for the back end and api.weixin.qq.com: it answers from `answers`, else 500.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The URL the activity is expected to load once startup finishes.
     */
    static final String GAME = "https://h5game.example/game/index?v=2";
    /**
     * Left without a closing brace so tests can append fields; USER + "}" is the full stored user
     * info.
     */
    static final String USER = "{\"openid\":\"o1\",\"unionid\":\"u1\",\"name\":\"小明\",\"accessToken\":\"a1\",\"refreshToken\":\"r1\"";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Maps a request path to a response body; a path with no entry gets status 500.
     */
    final Map<String, String> answers = new HashMap<>();
    /**
     * Every URI the server sees, query included; copy-on-write because server threads add to it
     * while the test reads it.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    final List<BaseReq> sent = new ArrayList<>();
    /**
     * The answer the fake WeChat gives the next WXEntryActivity.
     */
    BaseResp resp;
    HttpServer server;
    String url;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView webView;
    AndroidInterface bridge;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            String answer = answers.get(exchange.getRequestURI().getPath());
            byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
            // A one-byte range probe gets status 206, the first byte, and a Content-Range giving
            // the full length, for example "bytes 0-0/400000".
            boolean firstByte = "bytes=0-0".equals(exchange.getRequestHeaders().getFirst("Range"));
            if (firstByte) {
                exchange.getResponseHeaders().add("Content-Range", "bytes 0-0/" + body.length);
                body = Arrays.copyOf(body, 1);
            }
            // Length -1 sends a 500 with no body; any other answer declares its exact length.
            exchange.sendResponseHeaders(answer == null ? 500 : firstByte ? 206 : 200, answer == null ? -1 : body.length);
            // Bodies go out in 100000-byte chunks with a 100 ms pause before each chunk after the
            // first. The 400000-byte apk therefore takes four chunks and about 300 ms, which
            // leaves time for partial progress.
            for (int i = 0; i < body.length; i += 100000) {
                LockSupport.parkNanos(i == 0 ? 0 : 100000000);
                exchange.getResponseBody().write(body, i, Math.min(100000, body.length - i));
                exchange.getResponseBody().flush();
            }
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        AppConfig.BASE_URL = url + "/api/";
        // The singleton is static and outlives a test, so its private queue is replaced with one
        // that rewrites the WeChat host to the local server.
        Field field = VolleySingleton.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        field.set(VolleySingleton.getVolleySingleton(app), Volley.newRequestQueue(app, new HurlStack(original -> original.replace("https://api.weixin.qq.com", url))));
        // READ_PHONE_STATE lets getIMEI reach getDeviceId, which returns null here, hence
        // imei=null in the expected URLs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop(0);
    }

    /**
     * Destroys any earlier activity so that a relaunch inside a test replaces it.
     */
    void launch() throws InterruptedException {
        if (controller != null) {
            controller.destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.wv);
        bridge = (AndroidInterface) shadowOf(webView).getJavascriptInterface("android");
        settle();
    }

    /**
     * The real sleep lets Volley's network threads progress; the 20 ms of looper time then runs
     * posted work, including delivered responses.
     */
    void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * 100 rounds come to about 1 s of real time and 2 s of looper time.
     */
    void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
        }
    }

    boolean got(String request) {
        // Substring match over all recorded URIs, so part of a request is enough.
        return requests.toString().contains(request);
    }

    String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    void assertViewStarted(String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + url, intent.getAction() + intent.getDataString());
    }

    // the back end fails the first report and takes the second
    @Test
    public void startReportsActivationUntilItSucceedsAndOpensTheGame() throws Exception {
        // At i=0 nothing answers, so activation fails and channel stays null. The answer is added
        // at the end of the loop, so at i=1 activation succeeds and stores the empty channel. At
        // i=2 no activation request is expected. Every launch still loads GAME.
        for (int i = 0; i < 3; i++) {
            requests.clear();
            launch();
            assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.frame));
            // Channel and oaid are empty, and imei=null comes from the null device id.
            assertEquals(i < 2, got("/api/active?channel=&oaid=&imei=null"));
            assertEquals(i == 0 ? null : "", activity.getSharedPreferences("userInfo", 0).getString("channel", null));
            assertEquals(GAME, lastUrl());
            answers.put("/api/active", "{}");
        }
        // A launch flagged BROUGHT_TO_FRONT is expected to finish itself at once.
        assertTrue(Robolectric.buildActivity(MainActivity.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup().get().isFinishing());
    }

    @Test
    public void updateCheckOffersOnlyANewerVersion() throws Exception {
        // A served versionCode of 1 must not prompt and 2 must, which pins the comparison as
        // strictly greater.
        for (int version = 1; version <= 2; version++) {
            answers.put("/api/version", "{\"versionCode\":" + version + ",\"url\":\"" + GAME + "\"}");
            launch();
            assertEquals(version == 2, ShadowAlertDialog.getLatestAlertDialog() != null);
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertViewStarted(GAME);
    }

    @Test
    public void backKeyAsksBeforeQuitting() throws Exception {
        launch();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出游戏吗?", shadowOf(dialog).getTitle());
        // The negative button keeps the game open; the positive button of the same dialog then
        // finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadLinkGoesToTheSystem() throws Exception {
        launch();
        shadowOf(webView).getDownloadListener().onDownloadStart(GAME, "", "", "", 1);
        assertViewStarted(GAME);
    }

    @Test
    public void keyboardScrollsTheTouchedPointIntoView() throws Exception {
        launch();
        View main = activity.findViewById(R.id.activity_main);
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setHeight(300); // 470 less a keyboard of 170
        // A touch at y=400, below the 300 px left visible, expects scrollY 215 (170 - 70 + 115); a
        // touch at y=100 expects 0.
        for (int y : new int[]{400, 100}) {
            webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
            main.getViewTreeObserver().dispatchOnGlobalLayout();
            assertEquals(y == 400 ? 170 - 70 + 115 : 0, main.getScrollY());
        }
    }

    FrameLayout container(int id) {
        return activity.findViewById(id);
    }

    /**
     * Checks gravity and topMargin together, then checks that a show report with status 1 went out
     * for adType.
     */
    void assertAd(int id, int gravity, int margin, int adType) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container(id).getChildAt(0).getLayoutParams();
        assertEquals((gravity | Gravity.CENTER_HORIZONTAL) + " " + margin, params.gravity + " " + params.topMargin);
        assertTrue(got("/api/videoReport?adType=" + adType + "&status=1"));
    }

    @Test
    public void bannerSitsAtTheAskedEdgeAndIsReportedUnlessPreloaded() throws Exception {
        launch();
        // A preload adds no view and sends no videoReport.
        bridge.showBannerAd("b", 300, 50, 0, 10, true);
        settle();
        assertEquals(0, container(R.id.express_banner_container).getChildCount());
        assertFalse(got("/api/videoReport"));
        // position 1 means the bottom edge; adType 3 is the banner in HYSDK's list.
        bridge.showBannerAd("b", 300, 50, 1, 20, false);
        settle();
        assertAd(R.id.express_banner_container, Gravity.BOTTOM, 20, 3);
    }

    @Test
    public void feedAdSitsAtTheAskedEdgeAndIsReportedThenRemoveAdEmptiesBothContainers() throws Exception {
        launch();
        bridge.showNativeExpressAd("f", 300, 200, 0, 30, false);
        settle();
        assertAd(R.id.native_express_container, Gravity.TOP, 30, 2);
        // Both containers must be empty straight after removeAd.
        bridge.showBannerAd("b", 300, 50, 1, 0, false);
        bridge.removeAd();
        assertEquals(0, container(R.id.express_banner_container).getChildCount() + container(R.id.native_express_container).getChildCount());
    }

    @Test
    public void interstitialAndFullScreenVideoShowOverTheGame() throws Exception {
        launch();
        bridge.showInteractionAd("i", 300, 300, false);
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(got("/api/videoReport?adType=4&status=1"));
        ShadowDialog.getLatestDialog().dismiss();
        // The full-screen video also appears as a dialog.
        bridge.showFullScreenVideoAd("v", 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rewardVideoHandsTheRewardToThePageWhenClosed() throws Exception {
        launch();
        bridge.showRewardVideoAd("r", "coin", 10, "user1", "extra", 1, false);
        settle();
        assertTrue(got("/api/videoReport?adType=1&status=1"));
        // Dismissing the video dialog closes it, and only then is the reward callback expected.
        ShadowDialog.getLatestDialog().dismiss();
        settle();
        assertEquals("javascript:rewardVideoCallback({\"rewardVerify\":true,\"rewardName\":\"coin\",\"rewardAmount\":10})", lastUrl());
    }

    // WeChat installed: it keeps what is sent and answers WXEntryActivity with resp
    void installWeChat() {
        // Every proxied method returns true, so boolean queries answer yes; handleIntent gives the
        // handler the current resp.
        AppConfig.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                sent.add((BaseReq) args[0]);
            } else if (method.getName().equals("handleIntent")) {
                ((IWXAPIEventHandler) args[1]).onResp(resp);
            }
            return true;
        });
    }

    /**
     * Sets the next answer and launches WXEntryActivity, whose onCreate delivers the answer to
     * onResp through the proxy.
     */
    void weChatAnswers(BaseResp answer, int errCode) throws InterruptedException {
        resp = answer;
        resp.errCode = errCode;
        Robolectric.buildActivity(WXEntryActivity.class).setup();
        settle();
    }

    /**
     * The most recent sent request must be a login authorization with this scope and state.
     */
    void assertAuthSent() {
        SendAuth.Req req = (SendAuth.Req) sent.get(sent.size() - 1);
        assertEquals("snsapi_userinfo com.hy.h5game", req.scope + " " + req.state);
    }

    // WeChat missing, then installed and answering with a code
    @Test
    public void loginAsksWeChatThenSwapsItsCodeForTheUsersInfo() throws Exception {
        launch();
        // Before installWeChat, the test expects the not-installed toast and an empty R.id.frame.
        bridge.wxLogin("onLogin");
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.frame));
        assertEquals("未检测到微信客户端，请安装后重试", ShadowToast.getTextOfLatestToast());
        installWeChat();
        bridge.getWxOpenId("onOpenId");
        assertAuthSent();
        answers.put("/sns/oauth2/access_token", "{\"access_token\":\"a1\",\"refresh_token\":\"r1\",\"openid\":\"o1\"}");
        answers.put("/sns/userinfo", "{\"openid\":\"o1\",\"unionid\":\"u1\",\"nickname\":\"小明\"}");
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "c1";
        weChatAnswers(auth, 0);
        assertTrue(got("code=c1"));
        // The fields appear in the order WXEntryActivity puts them, which matches USER.
        assertEquals(USER + "}", AppSetting.getInstance(app).getUserInfo(AppSetting.WX_USER_INFO));
        assertTrue(lastUrl().startsWith("javascript:onOpenId(" + USER));
    }

    @Test
    public void storedLoginChecksTheTokenThenRefreshesItThenAsksWeChat() throws Exception {
        AppSetting setting = AppSetting.getInstance(app);
        setting.addUserInfo(AppSetting.WX_USER_INFO, USER + "}");
        launch();
        installWeChat();
        // With a stored user and errcode 0 from /sns/auth, onLogin is expected to receive the user
        // with imei and oaid appended, plus a thirdPartyLogin report.
        answers.put("/sns/auth", "{\"errcode\":0}");
        bridge.wxLogin("onLogin");
        settle();
        assertEquals("javascript:onLogin(" + USER + ",\"imei\":\"null\",\"oaid\":\"\"})", lastUrl());
        assertTrue(got("/api/thirdPartyLogin?platform=weixin&unionid=u1&name=%E5%B0%8F%E6%98%8E"));
        // A nonzero errcode leads to the refresh endpoint, and tokens a2 and r2 must replace a1
        // and r1 in storage.
        answers.put("/sns/auth", "{\"errcode\":42001}");
        answers.put("/sns/oauth2/refresh_token", "{\"openid\":\"o1\",\"access_token\":\"a2\",\"refresh_token\":\"r2\"}");
        bridge.wxLogin("onLogin");
        settle();
        String refreshed = USER.replace("a1", "a2").replace("r1", "r2");
        assertEquals(refreshed + "}", setting.getUserInfo(AppSetting.WX_USER_INFO));
        assertTrue(lastUrl().startsWith("javascript:onLogin(" + refreshed));
        // Once refresh also fails with 500, a fresh authorization request to WeChat is expected.
        answers.remove("/sns/oauth2/refresh_token");
        bridge.wxLogin("onLogin");
        settle();
        assertAuthSent();
    }

    @Test
    public void weChatAnswersShowTheirToastsAndASuccessfulShareIsReported() throws Exception {
        launch();
        installWeChat();
        // Three auth answers and one share answer, each paired with its expected toast.
        int[] errCodes = {-4, -2, -5, -5};
        String[] toasts = {"授权拒绝", "授权取消", "授权失败", "分享失败"};
        for (int i = 0; i < 4; i++) {
            weChatAnswers(i < 3 ? new SendAuth.Resp() : new SendMessageToWX.Resp(), errCodes[i]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        bridge.shareToWx("t", "d", "u", "");
        // A successful share is reported with platform=6, using only the title and url.
        weChatAnswers(new SendMessageToWX.Resp(), 0);
        assertTrue(got("/api/shareReport?title=t&url=u&platform=6"));
    }

    @Test
    public void shareCarriesTheThumbnailWhenItLoads() throws Exception {
        // Picasso takes its context from this provider.
        Robolectric.setupContentProvider(PicassoProvider.class);
        launch();
        installWeChat();
        answers.put("/thumb.png", "x");
        // The first thumbnail loads and the second gets a 500. Both shares must still be sent,
        // with thumbData only for the first.
        for (String thumb : new String[]{"/thumb.png", "/missing.png"}) {
            bridge.shareToWx("t", "d", GAME, url + thumb);
            // Image loading runs off the main thread, so the test waits up to 500 idles for the
            // request.
            for (int i = 0; i < 500 && sent.isEmpty(); i++) {
                idle();
            }
            SendMessageToWX.Req req = (SendMessageToWX.Req) sent.remove(0);
            assertEquals("0 t d " + GAME, req.scene + " " + req.message.title + " " + req.message.description + " " + ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertEquals(thumb.equals("/thumb.png"), req.message.thumbData != null);
        }
    }

    @Test
    public void silentDownloadReportsProgressAndLandsTheFile() throws Exception {
        // the downloader's service, bound here, and room on the disk
        FileDownloadService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        // Binding the separate-process service in-process lets the downloader run under
        // Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1000, 1000, 1000);
        // 400000 bytes arrive as four chunks, so progress between 1 and 99 can appear before 100.
        String apk = new String(new char[400000]).replace('\0', 'x');
        answers.put("/game.apk", apk);
        launch();
        bridge.download(url + "/game.apk", "game.apk", "onProgress");
        String calls = "";
        // lastUrl is sampled after each idle and appended; the loop stops at progress 100 or after
        // 500 rounds.
        for (int i = 0; i < 500 && !calls.contains("\"progress\":100"); i++) {
            idle();
            calls += lastUrl();
        }
        // At least one partial progress must come before the final call, and the final call must
        // be the last URL seen.
        assertTrue(calls, calls.matches(".*\\{\"progress\":[1-9][0-9]?,\"fileName\":\"game.apk\"}.*javascript:onProgress\\(\\{\"progress\":100,\"fileName\":\"game.apk\"}\\)"));
        assertEquals(apk, new String(Files.readAllBytes(Paths.get(AppConfig.getFilePath(activity, "game.apk")))));
        // No assertions follow: a second download and a relaunch only have to run without
        // throwing.
        bridge.download(url + "/game.apk", "again.apk", "onProgress");
        launch();
        settle();
    }

    @Test
    public void installAsksForUnknownSourcesThenStartsTheInstallerButNotWithoutStorage() throws Exception {
        launch();
        bridge.installApk("game.apk");
        // Without install permission, the first call opens unknown-sources settings with
        // UNKNOWN_CODE.
        ShadowActivity.IntentForResult setting = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES + InstallUtil.UNKNOWN_CODE, setting.intent.getAction() + setting.requestCode);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Coming back from settings with the permission granted is expected to start the
        // installer.
        shadowOf(activity).receiveResult(setting.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " content://com.hy.h5game.fileprovider/files/game.apk application/vnd.android.package-archive", install.getAction() + " " + install.getDataString() + " " + install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // With storage denied, installApk asks for the permission, and the denial ends in the
        // missing-permission toast.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.installApk("game.apk");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("安装应用缺少必要的权限，无法安装", ShadowToast.getTextOfLatestToast());
    }
}
