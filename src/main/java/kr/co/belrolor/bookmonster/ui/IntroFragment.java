/*
 * Splash screen that opens MainFragment, first checking the saved login token when an account is
 * stored. With a saved account, the token check runs on a new thread, its outcome is shown as a
 * toast through mHandler, and the switch follows 500 ms later. Without an account the switch waits
 * 2000 ms. Before switching it requires a network connection and an activity that is not
 * finishing; otherwise it shows a dialog whose OK restarts startMain and whose Cancel finishes the
 * activity.
 */
package kr.co.belrolor.bookmonster.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kr.co.belrolor.bookmonster.R;
import kr.co.belrolor.bookmonster.model.SavePref;
import kr.co.belrolor.connection.ConnectData;
import kr.co.belrolor.connection.manager.AuthManager;
import kr.co.belrolor.connection.object.AResult;
import kr.co.belrolor.lib.ui.ALToast;
import kr.co.belrolor.lib.ui.Alert;
import kr.co.belrolor.lib.ui.module.BaseFragment;
import kr.co.belrolor.lib.util.ALLog;
import kr.co.belrolor.lib.util.NetworkUtil;

public class IntroFragment extends BaseFragment
{

    public static String TAG = "IntroFragment";

    public Handler mHandler;


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ALLog.em(this, "");
        // mHandler is created here on the main thread, so startMain and startMainFragment must not
        // run before onCreateView.
        mHandler = new Handler();
        View view = inflater.inflate(R.layout.fragment_intro, null);

        startMain();
        return view;
    }


    public void startMain()
    {
        if (SavePref.isAccount(mActivity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This network call blocks only this worker thread; the toast and the fragment
                    // change are posted back to the main thread.
                    final AResult aResult = new AuthManager().tokenValid(mActivity);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (aResult.Result == ConnectData.SERVER_RESULT_SUCCESS) {
                                ALToast.shortMSG(mActivity, "DEBUG - login Token Sucess");
                            } else {
                                ALToast.shortMSG(mActivity, "로그인 인증에 실패했습니다.");
                            }
                        }
                    });

                    // Although called from the worker thread, postDelayed queues the runnable on
                    // the main-thread handler, so the 500 ms delay starts after the token check
                    // returns.
                    startMainFragment(500);
                }
            }).start();
        } else {
            startMainFragment(2000);
        }
    }


    public void startMainFragment(int time)
    {
        mHandler.postDelayed(new Runnable()  {
           @Override
           public void run() {
               // Both checks run when the delay expires, not when it was scheduled.
               if (NetworkUtil.IsNetworkAvailable(mActivity) && !mActivity.isFinishing())
                   mActivity.startFragment(new MainFragment(), MainFragment.TAG, true);
               else {
                    Alert.OKCancel(mActivity, R.string.msg_network_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startMain();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.finish();
                        }
                   });
               }
           }
       }, time);
    }

}
