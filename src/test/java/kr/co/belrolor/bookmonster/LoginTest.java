/*
 * Robolectric tests for login, checked against an HTTP API that the Api rule provides for each
 * test. The WebView is given a shadow that records postUrl arguments, so a test can tell whether
 * the web login was posted and with what data. loginScreen opens the login fragment, fills both
 * fields and presses login. Tests then wait for a toast, a fragment change or the recorded post,
 * because results come back asynchronously. Saved-account state is checked through SavePref and
 * the raw preference value.
 */
package kr.co.belrolor.bookmonster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.belrolor.bookmonster.model.SavePref;
import kr.co.belrolor.bookmonster.ui.LoginFragment;
import kr.co.belrolor.bookmonster.ui.MainFragment;
import kr.co.belrolor.connection.ConnectData;
import kr.co.belrolor.connection.ConnectHttp;
import kr.co.belrolor.connection.object.ALoginResult;

import static kr.co.belrolor.bookmonster.TestSupport.ID;
import static kr.co.belrolor.bookmonster.TestSupport.PWD;
import static kr.co.belrolor.bookmonster.TestSupport.PostRecordingWebView;
import static kr.co.belrolor.bookmonster.TestSupport.idle;
import static kr.co.belrolor.bookmonster.TestSupport.press;
import static kr.co.belrolor.bookmonster.TestSupport.saveLogin;
import static kr.co.belrolor.bookmonster.TestSupport.startMain;
import static kr.co.belrolor.bookmonster.TestSupport.waitFor;
import static kr.co.belrolor.bookmonster.TestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, saved login and session jobs, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class LoginTest {
    /**
     * JUnit needs the rule field to be public; the rule gives each test its own API instance.
     */
    @Rule
    public TestSupport.Api api = new TestSupport.Api();

    private static PostRecordingWebView posted(MainActivity activity) {
        // This returns the shadow registered in @Config, whose postedUrl and postedData stay null
        // until the app posts.
        return Shadow.extract(web(activity));
    }

    private static MainActivity loginScreen(String id, String pwd) {
        MainActivity activity = startMain();
        // setLoginCall puts the login fragment on top, and the short idle lets it attach before
        // its fields are looked up.
        activity.setLoginCall();
        idle(500);
        ((EditText) activity.findViewById(R.id.login_edit_id)).setText(id);
        ((EditText) activity.findViewById(R.id.login_edit_pw)).setText(pwd);
        activity.findViewById(R.id.login_bt_login).performClick();
        return activity;
    }

    @Test
    public void emptyIdOrPasswordIsRefusedBeforeAnyCall() {
        // Each empty field is refused with its own toast before any network call, so nothing is
        // posted and no account is stored.
        loginScreen("", PWD);
        assertEquals("Enter your ID.", ShadowToast.getTextOfLatestToast());
        MainActivity activity = loginScreen(ID, "");
        assertEquals("Enter your password.", ShadowToast.getTextOfLatestToast());
        assertNull(posted(activity).postedUrl);
        assertFalse(SavePref.isAccount(activity));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        MainActivity activity = loginScreen(ID, "wrong");
        // The reply arrives asynchronously, so the test polls until the server's message is shown.
        // The login screen then stays open with no account saved.
        waitFor(() -> "The ID or password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SavePref.isAccount(activity));
        assertEquals(LoginFragment.TAG, activity.getLastFragment().getTag());
    }

    @Test
    public void serverOutOfReachShowsTheNetworkMessage() throws Exception {
        // With the server stopped the request fails to connect, which is reported by the fixed
        // network toast carrying code 2012.
        api.server.stop();
        MainActivity activity = loginScreen(ID, PWD);
        waitFor(() -> "네트워크 상태 확인 바랍니다.(2012)".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SavePref.isAccount(activity));
    }

    @Test
    public void rightLoginSavesAccountEncryptedPostsWebLoginAndCloses() throws Exception {
        // a fresh install: no cookie from the store yet
        CookieManager.getInstance().removeAllCookies(null);
        // Clearing the cookies and backUID makes the login run as on a fresh install.
        ConnectHttp.backUID = null;
        MainActivity activity = loginScreen(ID, PWD);
        waitFor(() -> MainFragment.TAG.equals(activity.getLastFragment().getTag()));

        String stored = PreferenceManager.getDefaultSharedPreferences(activity).getString("KEY_ACCOUNT", "");
        // The raw stored value must contain neither the ID, the password nor the token in plain
        // form.
        assertFalse(stored.contains(ID) || stored.contains(PWD) || stored.contains("Token"));
        // Reading back through SavePref recovers the password and the customer key taken from the
        // server's reply.
        ALoginResult saved = SavePref.getAccountALogin(activity);
        assertEquals(PWD, saved.saveAcc2);
        assertEquals("100201", saved.LoginResult.Custkey);

        assertEquals(api.url(), posted(activity).postedUrl);
        // The ID is form-encoded in the posted web login, so '@' appears as %40.
        assertTrue(posted(activity).postedData.contains("ID=reader%40mail.example"));
    }

    @Test
    public void forgottenPasswordAndNewAccountOpenInTheWebScreen() {
        // The password is left empty, so no login call is made before the forgot link is tapped.
        MainActivity activity = loginScreen(ID, "");
        activity.findViewById(R.id.login_txt_forgot).performClick();
        idle(500);
        assertEquals(MainFragment.TAG, activity.getLastFragment().getTag());
        assertTrue(shadowOf(web(activity)).getLastLoadedUrl().startsWith("http://www.bookshop.example/m/account/pwassistance.aspx?"));

        // The forgot link left the login screen, so it is reopened before the sign-up button is
        // tested.
        activity.setLoginCall();
        idle(500);
        activity.findViewById(R.id.login_bt_accountCreate).performClick();
        idle(500);
        assertTrue(shadowOf(web(activity)).getLastLoadedUrl().startsWith("http://www.bookshop.example/m/account/registration.aspx?"));
    }

    @Test
    public void savedLoginIsCheckedAtStartAndTheWebLoginPosted() throws Exception {
        // An account is stored before the activity is built, so the start-up check has a saved
        // login to verify.
        saveLogin(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "DEBUG - login Token Sucess".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> MainFragment.TAG.equals(activity.getLastFragment().getTag()));
        waitFor(() -> posted(activity).postedData != null);
        assertTrue(posted(activity).postedData.contains("method=UserLogin"));
    }

    @Test
    public void staleTokenFailsAtStartThenForgetsTheAccountAndAsksToLogIn() throws Exception {
        // An expired token makes the start-up check fail. The account is then forgotten, the login
        // screen opens and no web login is posted.
        saveLogin("expired-token");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "로그인 인증에 실패했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> LoginFragment.TAG.equals(activity.getLastFragment().getTag()));
        assertFalse(SavePref.isAccount(activity));
        assertNull(posted(activity).postedUrl);
    }

    @Test
    public void signLinksOpenLoginOrSignOut() throws Exception {
        MainActivity activity = startMain();
        WebView web = web(activity);
        // A true return means the app handles the sign-in link itself by opening the login
        // fragment.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.bookmonster.com/account/wsign.aspx"));
        idle(500);
        assertEquals(LoginFragment.TAG, activity.getLastFragment().getTag());
        activity.onBackPressed();
        idle(500);

        saveLogin(null);
        CookieManager.getInstance().setCookie("http://www.bookmonster.com/", "AladdinLogin=1");
        // onPageStarted records the cart as the current page, which is the page reloaded after
        // sign-out.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.bookmonster.com/shop/cart.aspx", null);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.bookmonster.com/account/signout.aspx"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign out " + ID, shadowOf(alert).getMessage());
        // Confirming sign-out removes the saved account and the site cookie, then reloads the cart
        // page with a query appended.
        press(alert, DialogInterface.BUTTON_POSITIVE);
        assertFalse(SavePref.isAccount(activity));
        assertNull(CookieManager.getInstance().getCookie("http://www.bookmonster.com/"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.bookmonster.com/shop/cart.aspx?"));
    }
}
