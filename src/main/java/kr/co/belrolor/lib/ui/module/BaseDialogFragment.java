/*
 * Base for dialog screens that run either as a floating dialog or embedded in the activity's
 * container. It caches the host BaseActivity, registers itself as the current dialog, and routes
 * navigation and closing through the activity.
 */
package kr.co.belrolor.lib.ui.module;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import kr.co.belrolor.lib.util.ALLog;
import kr.co.belrolor.lib.util.AladinUtil;

public class BaseDialogFragment extends DialogFragment {
    public BaseActivity mActivity;
    public Handler mHandler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host extends BaseActivity; any other host activity throws
        // ClassCastException here.
        mActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // When added to a container instead of shown, no Dialog exists, so showsDialog is turned
        // off before super tries to place the view in one.
        if (getDialog() == null) {
            setShowsDialog(false);
        }

        super.onActivityCreated(savedInstanceState);

        mActivity.setCurrentDialogFragment(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void pushDialogFragmentIsTablet(DialogFragment fragment, String TAG) {
        if (AladinUtil.isSW720(getActivity())) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            fragment.show(ft, TAG);
        } else
            mActivity.pushModalFragment(fragment, TAG);
    }

    public void dismissDialog() {
        ALLog.em(this);
        try {
            // The embedded case lives in a back-stack entry, so that entry is popped as well as
            // the fragment being dismissed.
            if (getDialog() == null) {
                ALLog.em(this, " 종료 1");
                mActivity.popBackStack();
                dismiss();
            } else {
                ALLog.em(this, " 종료 2");
                dismiss();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void replaceFragment(Fragment fragment) {
        mActivity.replaceFragment(fragment, null);
    }

    public void pushFragment(Fragment fragment) {
        mActivity.replaceFragment(fragment, null);
    }


    public void close() {
        mActivity.onBackPressed();
    }

}
