/*
 * Base for full-screen fragments hosted by BaseActivity. It caches the host in onCreate, registers
 * itself as the activity's current fragment, and forwards navigation calls to the activity. It
 * also keeps two loading dialogs: a plain one that is reused, and one with a message that is
 * recreated on each call.
 */
package kr.co.belrolor.lib.ui.module;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import kr.co.belrolor.lib.ui.LoadingDialog;
import kr.co.belrolor.lib.util.AladinUtil;

public abstract class BaseFragment extends Fragment {
    public BaseActivity mActivity;
    public Handler mHandler = new Handler();
    LoadingDialog _loadingDialog = null;
    LoadingDialog _loadingDialogMsg = null;

    public static final String
            MODAL_TAG = "modal"
    ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host extends BaseActivity; any other host activity throws
        // ClassCastException here.
        mActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity.setCurrentFragment(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Touches on the root view that no child handles are consumed, so they do not pass through
        // to views of fragments added underneath in the same container.
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Fragment 호출은 BaseActivity를 통해서 수행한다.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        mActivity.replaceFragment(fragment, tag);
    }

    public void pushModalFragment(Fragment fragment, String tag) {
        mActivity.pushModalFragment(fragment, tag);
    }

    /**
     * Makes the same choice as BaseActivity's version, but the dialog branch goes through
     * pushDialogFragment.
     */
    public void pushDialogFragmentIsTablet(DialogFragment fragment, String TAG) {
        if (AladinUtil.isSW720(mActivity))
            pushDialogFragment(fragment, TAG);
        else
            pushModalFragment(fragment, TAG);
    }

    public void pushDialogFragment(DialogFragment fragment, String TAG) {
        mActivity.pushDialogFragment(fragment, TAG);
    }

    public Fragment findFragmentByTag(String tag) {
        return mActivity.findFragmentByTag(tag);
    }

    public void popBackStack() {
        mActivity.popBackStack();
    }

    public void hideKeyboard(EditText edit) {
        AladinUtil.hideKeyboard(getActivity(), edit);
    }

    /*
    * * * * * * * * * * * * * * * * * * * * *
    *
    * Loading all
    *
    * * * * * * * * * * * * * * * * * * * * */
    public void showLoadingDialog() {
        // The plain dialog is created once and reused; if it is already showing, it is dismissed
        // and shown again rather than stacking a second copy.
        if (_loadingDialog == null) {
            _loadingDialog = new LoadingDialog(mActivity);
        }

        if (_loadingDialog.isShowing()) {
            _loadingDialog.dismiss();
        }

        _loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // The plain dialog is not dismissed while the activity is finishing; the message dialog is
        // dismissed without that check.
        if (_loadingDialog != null && _loadingDialog.isShowing() && !mActivity.isFinishing()) {
            _loadingDialog.dismiss();
        }

        if (_loadingDialogMsg != null && _loadingDialogMsg.isShowing()) {
            _loadingDialogMsg.dismiss();
        }
    }

    public boolean isShowLoadingDialog() {
        return _loadingDialog != null && _loadingDialog.isShowing();
    }

    /**
     * Each call replaces any showing message dialog with a new one, so _loadingDialogMsg always
     * refers to the newest.
     */
    public void showLoadingDialog(String msg) {
        if (_loadingDialogMsg != null && _loadingDialogMsg.isShowing()) {
            _loadingDialogMsg.dismiss();
        }

        _loadingDialogMsg = new LoadingDialog(mActivity, msg);
        _loadingDialogMsg.show();
    }

    /**
     * If the message dialog is showing, its text is changed in place; otherwise a new dialog is
     * created and shown, as in showLoadingDialog(String).
     */
    public void showLoadingDialogMsgChange(String msg) {
        if (_loadingDialogMsg != null && _loadingDialogMsg.isShowing()) {
            _loadingDialogMsg.setMessage(msg);
        } else {
            _loadingDialogMsg = new LoadingDialog(mActivity, msg);
            _loadingDialogMsg.show();
        }
    }
}
