/*
 * Robolectric tests that drive MainActivity through its splash, web screen, alternate web screen
 * and loading dialogs. Each test builds a fresh activity with Robolectric or with the shared
 * startMain helper. It acts on the activity by clicking views, calling web client callbacks or
 * pressing dialog buttons. It then checks the resulting fragment tag, the WebView shadow's
 * recorded loads and calls, or the latest dialog. ALLog.DEBUG is a static flag that some tests
 * switch on, so it is reset after every test.
 */
package kr.co.belrolor.bookmonster;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import kr.co.belrolor.bookmonster.ui.IntroFragment;
import kr.co.belrolor.bookmonster.ui.LoginFragment;
import kr.co.belrolor.bookmonster.ui.MainFragment;
import kr.co.belrolor.bookmonster.ui.MainFragmentSM;
import kr.co.belrolor.lib.ui.module.BaseFragment;
import kr.co.belrolor.lib.util.ALLog;

import static kr.co.belrolor.bookmonster.TestSupport.HOME;
import static kr.co.belrolor.bookmonster.TestSupport.idle;
import static kr.co.belrolor.bookmonster.TestSupport.press;
import static kr.co.belrolor.bookmonster.TestSupport.startMain;
import static kr.co.belrolor.bookmonster.TestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, the web screen, MainFragmentSM and the loading dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * DEBUG is static and outlives the activity, so without this reset a debug-only view could
     * stay visible in later tests.
     */
    @After
    public void debugOff() {
        ALLog.DEBUG = false;
    }

    @Test
    public void startShowsSplashThenHomePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() has run create, start and resume, and the splash is already on top.
        assertEquals(IntroFragment.TAG, activity.getLastFragment().getTag());
        // The splash must hand over to the web screen within the two seconds given here.
        idle(2000);
        assertEquals(MainFragment.TAG, activity.getLastFragment().getTag());
        assertEquals(HOME, shadowOf(web(activity)).getLastLoadedUrl());
    }

    @Test
    public void withoutNetworkTheSplashOffersRetryOrCancel() {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the splash shows the retry
        // dialog instead of moving on.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_network_retry), shadowOf(alert).getMessage());
        // Retry repeats the check while still offline, so a second dialog appears and the splash
        // stays on top.
        press(alert, DialogInterface.BUTTON_POSITIVE);
        idle(2000);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(alert, again);
        assertEquals(IntroFragment.TAG, activity.getLastFragment().getTag());
        // Cancel on the second dialog ends the activity.
        press(again, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webScreenButtonsAndBackKey() {
        ALLog.DEBUG = true;
        MainActivity activity = startMain();
        WebView web = web(activity);
        ImageButton prev = activity.findViewById(R.id.main_ibt_prev);

        // Two history entries mean going back is possible and going forward is not. onPageFinished
        // makes the screen recheck this and set the prev and next images that are asserted next.
        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory("http://www.bookmonster.com/shop/item.aspx");
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        assertEquals(R.mipmap.al_main_bt_bottom_prev_s, shadowOf(prev.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.al_main_bt_bottom_next_da,
                shadowOf(((ImageButton) activity.findViewById(R.id.main_ibt_next)).getDrawable()).getCreatedFromResId());

        prev.performClick();
        // The shadow only counts goBack calls and does not move through history, so the entries
        // pushed above stay as they are.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        activity.findViewById(R.id.main_ibt_next).performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        activity.findViewById(R.id.main_ibt_reload).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        activity.findViewById(R.id.main_ibt_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share wraps its send intent in a chooser, so the page URL is read from the intent inside
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(web.getUrl(), share.getStringExtra(Intent.EXTRA_TEXT));

        // back goes back in the page history, and leaves the app from the home page
        shadowOf(web).pushEntryToHistory("http://www.bookmonster.com/shop/list.aspx");
        // With a third entry, back navigates the page history rather than closing, which raises
        // the goBack count from 1 to 2.
        activity.onBackPressed();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        activity.findViewById(R.id.main_ibt_home).performClick();
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        // After home clears the history only the home page is left, so this back press has nowhere
        // to go and finishes the activity.
        shadowOf(web).pushEntryToHistory(HOME);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void debugButtonsShowOnlyInDebugMode() {
        // DEBUG is still false here after the reset, so the login button is hidden. The second
        // startMain below then runs with DEBUG on.
        assertEquals(View.GONE, startMain().findViewById(R.id.main_bt_login).getVisibility());
        ALLog.DEBUG = true;
        MainActivity activity = startMain();
        View login = activity.findViewById(R.id.main_bt_login);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_bt_weblogout).getVisibility());
        login.performClick();
        idle(500);
        assertEquals(LoginFragment.TAG, activity.getLastFragment().getTag());
    }

    @Test
    public void pageAlertShowsAsAppDialog() {
        WebView web = web(startMain());
        final boolean[] confirmed = {false};
        // The one-element array lets the lambda record whether the page's alert was confirmed.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // A true return means the app shows the alert itself instead of leaving it to the WebView.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, HOME, "Sold out", result));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sold out", shadowOf(alert).getMessage());
        press(alert, DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);
    }

    @Test
    public void alternateWebScreenSearchesClearsAndShowsGuideOnce() {
        MainActivity activity = startMain();
        activity.startFragment(new MainFragmentSM(), "SM", false);
        idle(500);
        WebView web = web(activity);
        EditText search = activity.findViewById(R.id.main_edit_search);

        // An empty search box loads the home page instead of a search.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        search.setText("little prince");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://www.bookmonster.com/home/search.aspx?"));
        // Form encoding turns the space into '+', and the whole catalogue is searched.
        assertTrue(url, url.contains("KeyWord=little+prince") && url.contains("SearchTarget=All"));
        activity.findViewById(R.id.main_ibt_editDell).performClick();
        assertEquals("", search.getText().toString());

        View guide = activity.findViewById(R.id.main_appGuide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // Reopening the screen keeps the guide hidden, so its dismissal is remembered beyond the
        // fragment instance.
        activity.startFragment(new MainFragmentSM(), "SM", false);
        idle(500);
        assertEquals(View.GONE, activity.findViewById(R.id.main_appGuide).getVisibility());
    }

    @Test
    public void loadingDialogsShowAndChangeTheirMessage() {
        BaseFragment screen = (BaseFragment) startMain().getLastFragment();
        screen.showLoadingDialog("Loading books");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.loadingmsg_comment);
        assertEquals("Loading books", text.getText().toString());
        // Changing the message reuses the dialog and its TextView instead of opening a new dialog.
        screen.showLoadingDialogMsgChange("Almost done");
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals("Almost done", text.getText().toString());

        // The no-argument form also shows the dialog, and dismissLoadingDialog hides it and clears
        // the showing flag.
        screen.showLoadingDialog();
        assertTrue(screen.isShowLoadingDialog());
        screen.dismissLoadingDialog();
        assertFalse(screen.isShowLoadingDialog());
        assertFalse(dialog.isShowing());
    }
}
