package kr.co.belrolor.bookmonster;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import kr.co.belrolor.CommonData;
import kr.co.belrolor.bookmonster.barcode.ScannerActivity;
import kr.co.belrolor.bookmonster.model.SavePref;
import kr.co.belrolor.connection.ConnectData;
import kr.co.belrolor.connection.manager.AuthManager;
import kr.co.belrolor.connection.object.ALoginResult;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers the tests share: the API stand-in, waiting on the main looper, camera frames. */
public class TestSupport {
    public static final String HOME = "http://www.bookmonster.com/default.aspx?partner=SM_Android";
    public static final String ID = "reader@mail.example", PWD = "books2026";
    public static final String BOOK1 = "9788936434120", BOOK2 = "9780140449136";

    /** Records WebView.postUrl, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        public String postedUrl, postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = new String(postData);
        }
    }

    /** Runs the API stand-in around each test. */
    public static class Api extends org.junit.rules.ExternalResource {
        ApiServer server;

        @Override
        protected void before() throws Exception {
            server = startApi();
        }

        @Override
        protected void after() {
            server.stop();
        }

        public String url() {
            return server.url();
        }
    }

    /** Starts the API stand-in, points the app's debug server setting at it, and sets the UID
     * cookie that the store's pages set. */
    public static ApiServer startApi() throws Exception {
        ApiServer api = new ApiServer(Paths.get("stubs/api"));
        CommonData.SERVER_DEBUG = true;
        CommonData.SERVER_DEBUG_URL = api.url();
        CookieManager.getInstance().setCookie(ConnectData.URL_MAIN, "AladdinUser=UID=5522001&Name=reader");
        return api;
    }

    /** Logs in through the app's AuthManager and saves the account as LoginFragment does. */
    public static ALoginResult saveLogin(String token) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ALoginResult login = new AuthManager().aladinLogin(app, ID, PWD);
        if (token != null) login.LoginResult.Token = token;
        login.saveAcc1 = ID;
        login.saveAcc2 = PWD;
        SavePref.setAccount(app, login.toJson());
        return login;
    }

    /** Presses an alert's button; the dialog hands the press on through the main looper. */
    public static void press(android.app.AlertDialog alert, int which) {
        alert.getButton(which).performClick();
        idle(0);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds, while background
     * calls finish. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** MainActivity past its splash, showing the web screen. */
    public static MainActivity startMain(ActivityController<MainActivity> controller) {
        controller.setup();
        idle(2000);
        return controller.get();
    }

    public static MainActivity startMain() {
        return startMain(Robolectric.buildActivity(MainActivity.class));
    }

    public static WebView web(MainActivity activity) {
        return activity.findViewById(R.id.main_webView);
    }

    public static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The scanner activity that the main activity started, shown. */
    public static ActivityController<ScannerActivity> openScanner(MainActivity activity, Intent started) {
        assertTrue(started.getComponent().getClassName().endsWith("ScannerActivity"));
        return Robolectric.buildActivity(ScannerActivity.class, started).setup();
    }

    /** Hands the scanner's camera a 640x480 NV21 frame that shows the code. */
    public static void showToCamera(ScannerActivity scanner, String text, BarcodeFormat format) throws Exception {
        Object view = scanner.findViewById(R.id.activityScanner_zxingScannerView);
        if (ReflectionHelpers.getField(view, "mCamera") == null) idle(2000); // restarts after a result
        Camera camera = ReflectionHelpers.getField(view, "mCamera");
        int w = 640, h = 480;
        BitMatrix code = new MultiFormatWriter().encode(text, format, 360, format == BarcodeFormat.QR_CODE ? 360 : 160);
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, w * h, (byte) 255);
        int left = (w - code.getWidth()) / 2, top = (h - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) nv21[(top + y) * w + left + x] = 0;
        shadowOf(camera).invokePreviewCallback(nv21);
    }
}
