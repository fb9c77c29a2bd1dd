/*
 * A search-bar version of the WebView screen: it loads the home page, searches for a typed
 * keyword, offers home and barcode buttons, and shows a guide overlay until it is first tapped.
 * setUpWebView installs both clients and loads the home page through setLoadUrl, which appends
 * ConnectData parameters to every URL it loads. The page client only shows or hides the loading
 * bar and logs; all navigation is left to the WebView. The chrome client turns JavaScript alerts
 * and confirms into native OK dialogs.
 */
package kr.co.belrolor.bookmonster.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Properties;

import kr.co.belrolor.bookmonster.MainActivity;
import kr.co.belrolor.bookmonster.R;
import kr.co.belrolor.bookmonster.model.SavePref;
import kr.co.belrolor.connection.ConnectData;
import kr.co.belrolor.lib.ui.Alert;
import kr.co.belrolor.lib.ui.module.BaseFragment;
import kr.co.belrolor.lib.util.ALLog;

public class MainFragmentSM extends BaseFragment {
    /**
     * Same tag text as MainFragment.
     */
    public static String TAG = "MainFragment";

    private MainActivity mMainActivity;

    private WebView mWebView;
    EditText mEditText;
    ImageButton mIbtHome;

    private String mUrl;
    ProgressBar mProgressBar_loading = null;

    public Handler mHandler;

    private String mTitle = "";

    private boolean mIsTwitter = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ALLog.em(this, "");

        mMainActivity = (MainActivity) mActivity;

        mHandler = new Handler();

        // Inflates the same layout as MainFragment but wires a different set of ids in it.
        View view = inflater.inflate(R.layout.fragment_main, null);
        mWebView = (WebView) view.findViewById(R.id.main_webView);

        mProgressBar_loading = (ProgressBar) view.findViewById(R.id.main_prg_loading);

        setUpWebView();

        view.findViewById(R.id.main_img_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUpWebView();
            }
        });

        view.findViewById(R.id.main_ibt_barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called with no argument, whereas MainFragment's barcode button passes false.
                mMainActivity.setBarcordeCall();
            }
        });

        mEditText = (EditText) view.findViewById(R.id.main_edit_search);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the Done action is handled; any other action returns false, so the default
                // editor handling applies.
                switch (i) {
                    case EditorInfo.IME_ACTION_DONE:
                        // 검색하는 로직

                        String text = mEditText.getText().toString();
                        // Empty text loads nothing but still counts as handled.
                        if (!TextUtils.isEmpty(text)) {
                            // The keyword and a SearchTarget of All go to setLoadUrl as the
                            // Properties passed on to ConnectData.generateParam.
                            Properties prop = new Properties();
                            prop.setProperty("KeyWord", text);
                            prop.setProperty("SearchTarget", "All");
                            setLoadUrl("http://www.bookmonster.com/home/search.aspx", prop);
                        }


                        handled = true;
                        break;
                }
                return handled;
            }
        });

        view.findViewById(R.id.main_ibt_editDell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditText.setText("");
            }
        });

        final View guide = view.findViewById(R.id.main_appGuide);


        // The guide stays until tapped once; the tap hides it and saves a flag, so later views
        // skip it.
        if (!SavePref.isGuideOff(mActivity)) {
            guide.setVisibility(View.VISIBLE);
            guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    guide.setVisibility(View.GONE);
                    SavePref.offGuideOn(mActivity);
                }
            });
        } else {
            guide.setVisibility(View.GONE);
        }
        return view;
    }

    private void setUpWebView() {
        ALLog.em(this, "");
        mWebView.clearHistory();

        mWebView.setVerticalScrollBarEnabled(false); // 스크롤바 숨기기
        mWebView.setHorizontalScrollBarEnabled(false);

        mWebView.setWebViewClient(new AladinWebiveClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Unlike in MainFragment, this class's setLoadUrl does not replace a null URL with the
        // home page.
        setLoadUrl("http://www.bookmonster.com/default.aspx");

        mWebView.setVisibility(View.VISIBLE);
    }

    public boolean onBackPressed() {
        return webviewGoBack();
    }

    private boolean webviewGoBack() {
        // 현재 하나 이상의 페이지가 열려있다면.
        if (mWebView.getUrl() != null && mWebView.getUrl().contains("aladin")) {
            return false;
        }

        if (mWebView.canGoBack()) {
            // 뒤로 가기 실행.
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void setLoadUrl(String url) {
        // Adds no extra Properties beyond what generateParam builds.
        setLoadUrl(url, null);
    }

    public void setLoadUrl(String url, Properties param) {
        if (mWebView != null) {
            try {
                String paramS = ConnectData.generateParam(mActivity, param);
                // Same separator rule as MainFragment: "&" if the URL already has "?", otherwise
                // "?".
                url = String.format("%s%s", url, (url.contains("?") ? "&" : "?") + paramS);
            } catch (Exception e) {
            }
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the WebView before destroying it, then logs.
        mWebView.setVisibility(View.GONE);
        mWebView.destroy();
        ALLog.em(this, "");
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

    private class AladinWebiveClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // There are no arrow buttons here, so only the loading bar is updated.
            mProgressBar_loading.setVisibility(View.VISIBLE);
            ALLog.em(this, "s url: " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ALLog.em(this, "s url: " + url);
            mProgressBar_loading.setVisibility(View.GONE);

            mWebView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ALLog.em(this, "s url: " + url);
            // No URL is intercepted; each one gets the default WebViewClient decision.
            return super.shouldOverrideUrlLoading(view, url);

        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            try {
                // When the activity is finishing, the alert is confirmed at once instead of
                // showing a dialog.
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
            try {
                if (!mActivity.isFinishing()) {
                    // Pressing OK confirms, so the page's confirm() gets true.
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
            // Hides the bar once progress is above 60, before the page has finished.
            if (newProgress > 60) {
                mProgressBar_loading.setVisibility(View.GONE);
            }
        }
    }

}
