/*
 * Shows the site in a WebView with a bottom toolbar for back, forward, share, home, barcode and
 * reload, and keeps the arrow images in step with the WebView history as each page starts and
 * finishes. onCreateView finds the views and calls setUpWebView, which installs both clients and
 * loads the home page through setLoadUrl; setLoadUrl appends query parameters from
 * ConnectData.generateParam. On each resume with a saved account and a network, a worker thread
 * checks the token and posts either a web login or the native login request back through mHandler.
 * The page client records each started URL in mLastUrl, which is where web login and sign-out
 * return to.
 */
package kr.co.belrolor.bookmonster.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.util.Properties;

import kr.co.belrolor.bookmonster.MainActivity;
import kr.co.belrolor.bookmonster.R;
import kr.co.belrolor.bookmonster.model.SavePref;
import kr.co.belrolor.connection.ConnectData;
import kr.co.belrolor.connection.ConnectHttp;
import kr.co.belrolor.connection.ConnectSec;
import kr.co.belrolor.connection.manager.AuthManager;
import kr.co.belrolor.connection.object.AResult;
import kr.co.belrolor.lib.ui.Alert;
import kr.co.belrolor.lib.ui.module.BaseFragment;
import kr.co.belrolor.lib.util.ALLog;
import kr.co.belrolor.lib.util.NetworkUtil;

public class MainFragment extends BaseFragment {
    /**
     * Used as the log tag in webviewGoBack.
     */
    public static String TAG = "MainFragment";

    private MainActivity mMainActivity;

    private WebView mWebView;
    ImageButton mIbtPrev;
    ImageButton mIbtNext;

    /**
     * Shown when a page starts; hidden when it finishes or once progress passes 60.
     */
    ProgressBar mProgressBar_loading = null;

    /**
     * Created in onCreateView on the thread that runs it, so the resume check's worker thread can
     * post UI work back to that thread.
     */
    public Handler mHandler;

    private String mTitle = "";
    /**
     * Set on every onPageStarted; setWebLogin(null) returns here, and sign-out reloads it.
     */
    private String mLastUrl;

    private boolean mIsTwitter = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ALLog.em(this, "");

        // mActivity comes from BaseFragment; the cast throws ClassCastException if another
        // activity hosts this fragment.
        mMainActivity = (MainActivity) mActivity;

        mHandler = new Handler();

        View view = inflater.inflate(R.layout.fragment_main, null);
        mWebView = (WebView) view.findViewById(R.id.main_webView);

        mProgressBar_loading = (ProgressBar) view.findViewById(R.id.main_prg_loading);

        // The page callbacks use mIbtPrev and mIbtNext, which are found below; WebView loading is
        // asynchronous, so those callbacks run only after onCreateView has returned.
        setUpWebView();

        mIbtPrev = (ImageButton) view.findViewById(R.id.main_ibt_prev);
        mIbtPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when there is no history, and any exception is swallowed.
                try {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                } catch (Exception e) {
                }
            }
        });

        mIbtNext = (ImageButton) view.findViewById(R.id.main_ibt_next);
        mIbtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mWebView.canGoForward()) {
                        mWebView.goForward();
                    }
                } catch (Exception e) {
                }
            }
        });


        view.findViewById(R.id.main_ibt_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the current page URL as plain text through the system chooser.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, mWebView.getUrl());
                mActivity.startActivity(Intent.createChooser(shareIntent, "Address sharing"));
            }
        });

        view.findViewById(R.id.main_ibt_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home repeats the full setup: it clears history, reinstalls both clients and
                // reloads the home page with fresh parameters.
                setUpWebView();
            }
        });

        view.findViewById(R.id.main_ibt_barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes false, where the QR hook in shouldOverrideUrlLoading passes true.
                mMainActivity.setBarcordeCall(false);
            }
        });

        view.findViewById(R.id.main_ibt_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWebView.reload();
            }
        });

        // These test buttons are visible and wired only when ALLog.DEBUG is set.
        if (ALLog.DEBUG) {
            view.findViewById(R.id.main_bt_login).setVisibility(View.VISIBLE);
            view.findViewById(R.id.main_bt_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMainActivity.setLoginCall();
                }
            });
            view.findViewById(R.id.main_bt_qr).setVisibility(View.VISIBLE);
            view.findViewById(R.id.main_bt_qr).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConnectHttp.getUIDCookie();
                }
            });
            view.findViewById(R.id.main_bt_weblogout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.main_bt_weblogout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Clears the saved web account, then reloads so the page sees the change.
                        SavePref.setRemoveAccountWEB(mActivity);
                        mWebView.reload();
                    } catch (Exception e) {
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ALLog.em(this, "");
        // Checks only when an account is saved and the network is up; otherwise resume does
        // nothing extra.
        if (SavePref.isAccount(mActivity) && NetworkUtil.IsNetworkAvailable(mActivity)) {
            // Network calls run off the main thread; every UI change inside is posted through
            // mHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ALLog.em(this, "로그인된 & 네트워크 가능 자 >> 로그인 체크 ");
                    AuthManager authManager = new AuthManager();
                    try {
                        AResult aResult = authManager.tokenValid(mActivity);
                        ALLog.em(this, "로그인된 & 네트워크 가능 자 1 ");
                        // A null result, or a code that is neither success nor fail, leaves
                        // everything as it is; exceptions are swallowed.
                        if (aResult != null) {
                            if (aResult.Result == ConnectData.SERVER_RESULT_SUCCESS) {
                                ALLog.em(this, "로그인된 & 네트워크 가능 자 2-1 ");
                                // Valid token but no web session: re-posts the login form, and
                                // setWebLogin(null) returns to mLastUrl or the home page.
                                if (!authManager.webLoginValid(mActivity)) {
                                    ALLog.em(this, "로그인안된 & 네트워크 가능 자 2-1-3 ");
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            setWebLogin(null);
                                        }
                                    });

                                }
                            } else if (aResult.Result == ConnectData.SERVER_RESULT_FAIL) {
                                ALLog.em(this, "로그인 벗 토큰만료  ");

                                // Rejected token: the saved account is removed before the activity
                                // is asked on the main thread to show login.
                                SavePref.setRemoveAccount(mActivity);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mMainActivity.setLoginCall();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    private void setUpWebView() {
        ALLog.em(this, "");
        // Each call, on create and on the home button, drops the back/forward list before the home
        // page is loaded again.
        mWebView.clearHistory();

        mWebView.setVerticalScrollBarEnabled(false); // 스크롤바 숨기기
        mWebView.setHorizontalScrollBarEnabled(false);

        mWebView.setWebViewClient(new AladinWebiveClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // JavaScript must be on for the page's alert and confirm calls to reach MyWebChromeClient.
        mWebView.getSettings().setJavaScriptEnabled(true);
        setLoadUrl("http://www.bookmonster.com/default.aspx");

        mWebView.setVisibility(View.VISIBLE);

    }

    /**
     * Returns true when the WebView handled back itself, and false to let the caller handle it.
     */
    public boolean onBackPressed() {
        return webviewGoBack();
    }

    private boolean webviewGoBack() {
        // 현재 하나 이상의 페이지가 열려있다면.
        String currentUrl = mWebView.getUrl();
        ALLog.e(TAG, "currentUrl: " + currentUrl);

        // Goes back only when there is history and the page is not the home page. After home →
        // search → home link, back on home returns false even though history exists.
        if (mWebView.canGoBack() && !currentUrl.contains("http://www.bookmonster.com/default.aspx")) {
            // 뒤로 가기 실행.
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void setLoadUrl(String url) {
        // A null URL falls back to the home page.
        setLoadUrl(url == null ? "http://www.bookmonster.com/default.aspx" : url, null);
    }

    public void setLoadUrl(String url, Properties param) {
        if (mWebView != null) {
            try {
                // Uses "?" or "&" depending on whether the URL already has a query; for example
                // "a.aspx?x=1" becomes "a.aspx?x=1&" plus the parameters. If generateParam throws,
                // the URL loads unchanged.
                String paramS = ConnectData.generateParam(mActivity, param);
                url = String.format("%s%s", url, (url.contains("?") ? "&" : "?") + paramS);
            } catch (Exception e) {
            }
            mWebView.loadUrl(url);
        }
    }

    /**
     * Posts the login form built by AuthManager to the URL assembled from ConnectSec. A null
     * returnUrl becomes mLastUrl, or the home page if that is empty. Failures are swallowed.
     */
    public void setWebLogin(String returnUrl) {

        try {
            if (returnUrl == null) {
                returnUrl = mLastUrl;
                if (TextUtils.isEmpty(returnUrl)) {
                    returnUrl = "http://www.bookmonster.com/default.aspx";
                }
            }
            String url = ConnectSec.getUrl_W(mActivity) + ConnectSec.getUrl_Login(mActivity);
            ALLog.em(this, "url: +" + url + "?" + new AuthManager().aladinLoginProp(mActivity, returnUrl));
            // postUrl sends the body as a POST; getBytes uses the platform default charset.
            mWebView.postUrl(url, new AuthManager().aladinLoginProp(mActivity, returnUrl).getBytes());
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        ALLog.em(this, "");
        mWebView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        ALLog.em(this, "");
        mWebView.setVisibility(View.GONE);
        mWebView.stopLoading();
        mWebView.destroy();
        super.onDestroy();
    }

    /**
     * Updates the loading bar and arrow images around each load, records mLastUrl, and intercepts
     * the site's sign-in, sign-out and hook links.
     */
    private class AladinWebiveClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBar_loading.setVisibility(View.VISIBLE);

            // Uses the _s image when history allows that direction and the _da image when it does
            // not.
            mIbtPrev.setImageResource(mWebView.canGoBack() ? R.mipmap.al_main_bt_bottom_prev_s : R.mipmap.al_main_bt_bottom_prev_da);
            mIbtNext.setImageResource(mWebView.canGoForward() ? R.mipmap.al_main_bt_bottom_next_s : R.mipmap.al_main_bt_bottom_next_da);

            mLastUrl = url;
            ALLog.em(this, "s url: " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ALLog.em(this, "s url: " + url);
            mProgressBar_loading.setVisibility(View.GONE);
            mIbtPrev.setImageResource(mWebView.canGoBack() ? R.mipmap.al_main_bt_bottom_prev_s : R.mipmap.al_main_bt_bottom_prev_da);
            mIbtNext.setImageResource(mWebView.canGoForward() ? R.mipmap.al_main_bt_bottom_next_s : R.mipmap.al_main_bt_bottom_next_da);

            mWebView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ALLog.em(this, "s url: " + url);
            // Lowercasing makes the matches below case-insensitive; the lowercased URL is also
            // what reaches super.
            url = url.toLowerCase();
            if (url.contains("bookmonster.com")) {
                // Returning true stops the WebView from loading the page, so the sign-in page is
                // replaced by the native login.
                if (url.contains("sign.aspx")) {
                    mMainActivity.setLoginCall();
                    return true;
                } else if (url.contains("signout.aspx")) {
                    // The dialog title adds the saved account's saveAcc1 to the logout string.
                    String title = mActivity.getString(R.string.logout) + " " + SavePref.getAccountALogin(mActivity).saveAcc1;

                    Alert.OKmsgCancel(mActivity, title, "Sign Out", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                // OK clears the saved account and reloads the last URL with fresh
                                // parameters; cancel leaves everything unchanged.
                                SavePref.setRemoveAccount(mActivity);
                                setLoadUrl(mLastUrl);
                            } catch (Exception e) {
                            }
                        }
                    });
                    return true;
                } else if (url.contains("hooking.aspx")) {
                    // Hook URLs are always consumed. "barcode" is tested before "qr", so a URL
                    // that contains both takes the barcode path.
                    if (url.contains("barcode")) {
                        mMainActivity.setBarcordeCall();
                        return true;
                    } else if (url.contains("qr")) {
                        mMainActivity.setBarcordeCall(true);
                        return true;
                    }
                    return true;
                }
            }

            // Every other URL gets the default WebViewClient decision.
            return super.shouldOverrideUrlLoading(view, url.toLowerCase());
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            try {
                // When the activity is finishing, the alert is confirmed at once, so the page's
                // script does not wait on a dialog that cannot be shown.
                if (!mActivity.isFinishing())
                    Alert.OK(mActivity, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
                else {
                    result.confirm();
                }
            } catch (Exception e) {
            }

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Shown as a single-button OK dialog whose click confirms, so the page's confirm()
            // gets true when OK is pressed.
            try {
                if (!mActivity.isFinishing()) {
                    Alert.OK(mActivity, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
                } else {
                    result.confirm();
                }
            } catch (Exception e) {

            }

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Hides the bar before the page finishes; for example, 61 hides it and 60 leaves it.
            if (newProgress > 60) {
                mProgressBar_loading.setVisibility(View.GONE);
            }
        }
    }

}
