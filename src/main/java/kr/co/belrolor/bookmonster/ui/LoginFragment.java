/*
 * Login screen that validates the ID and password fields, signs in through AuthManager inside
 * WaitDialog.wait, and on success stores the result as the saved account. On success, both typed
 * values are recorded in the result, its JSON is saved through SavePref.setAccount, MainActivity
 * is told to load the logged-in web page, and this screen is closed with a back press. On failure
 * the server's error message is shown as a toast. The two account links hand a web address to
 * MainActivity and go back. The sign-up text only fills test values when debug is on. The hosting
 * activity must be a MainActivity, since onCreateView casts it.
 */
package kr.co.belrolor.bookmonster.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import kr.co.belrolor.bookmonster.MainActivity;
import kr.co.belrolor.bookmonster.R;
import kr.co.belrolor.bookmonster.model.SavePref;
import kr.co.belrolor.connection.ConnectData;
import kr.co.belrolor.connection.manager.AuthManager;
import kr.co.belrolor.connection.object.ALoginResult;
import kr.co.belrolor.lib.ui.ALToast;
import kr.co.belrolor.lib.ui.WaitDialog;
import kr.co.belrolor.lib.ui.module.BaseFragment;
import kr.co.belrolor.lib.util.ALLog;

public class LoginFragment extends BaseFragment
{
    public static String TAG = "LoginFragment";

    public Handler mHandler;


    EditText mEditID;
    EditText mEditPW;

    private MainActivity mMainActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ALLog.em(this, "");

        mMainActivity = (MainActivity) mActivity;
        mHandler = new Handler();

        View view = inflater.inflate(R.layout.fragment_login, null);
        mEditID = (EditText) view.findViewById(R.id.login_edit_id);
        mEditPW = (EditText) view.findViewById(R.id.login_edit_pw);

        view.findViewById(R.id.login_bt_login).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v) { setLogin(); }
        });

        view.findViewById(R.id.login_txt_forgot).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                mMainActivity.setMainWebLoad("http://www.bookshop.example/m/account/pwassistance.aspx");
                // The back press closes this screen after the address has been handed to
                // MainActivity.
                mActivity.onBackPressed();
            }
        });
        view.findViewById(R.id.login_txt_newCreate).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // The fields are filled only when ALLog.DEBUG is set; in other builds the tap does
                // nothing.
                if (ALLog.DEBUG) {
                    mEditID.setText("tester@mail.example");
                    mEditPW.setText("PASSWORD_PLACEHOLDER");
                }
            }
        });
        view.findViewById(R.id.login_bt_accountCreate).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                mMainActivity.setMainWebLoad("http://www.bookshop.example/m/account/registration.aspx");
                mActivity.onBackPressed();
            }
        });

        return view;
    }

    public void setLogin()
    {
        // Each empty field stops the login with its own toast, and the ID is checked before the
        // password.
        if (TextUtils.isEmpty(mEditID.getText().toString()))
        {
            ALToast.shortMSG(mActivity, R.string.login_idcheck);
            return;
        }

        if (TextUtils.isEmpty(mEditPW.getText().toString()))
        {
            ALToast.shortMSG(mActivity, R.string.login_pwcheck);
            return;
        }

        new WaitDialog(mActivity).wait("로그인 중입니다..", new Runnable() {
            @Override
            public void run() {
                // The fields are read again inside the runnable, after the emptiness checks have
                // passed.
                final String id = mEditID.getText().toString();
                final String pw = mEditPW.getText().toString();

                // The login request runs inside the WaitDialog runnable, and every screen update
                // from here is posted through mHandler.
                final ALoginResult aLoginResult =  new AuthManager().aladinLogin(mActivity, id, pw);
                ALLog.em(this, "" + aLoginResult);

                // A null result and a non-success result code both take the failure branch.
                if (aLoginResult != null && aLoginResult.Result == ConnectData.SERVER_RESULT_SUCCESS)
                {
                    try {
                        // The typed ID and password are stored in the result, so getAccountALogin
                        // returns them together with the server's fields.
                        aLoginResult.saveAcc1 = id;
                        aLoginResult.saveAcc2 = pw;
                        SavePref.setAccount(mActivity, aLoginResult.toJson());
                        // UI updates are posted through mHandler so they run on the main thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mMainActivity.setLoginMainWeb();
                                mActivity.onBackPressed();
                            }
                        });
                    }catch (Exception e){}
                }
                else {
                    ALLog.em(this, "222");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // the login call may return no result at all
                            if (aLoginResult != null)
                                ALToast.shortMSGCenter(mActivity, aLoginResult.ErrMsg);
                        }
                    });
                }
            }
        });
    }
}
