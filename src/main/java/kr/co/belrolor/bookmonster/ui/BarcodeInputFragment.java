/*
 * Dialog that lets the user type an ISBN by hand and returns it through an AResultListener.
 * onCreateView builds the view, focuses the field and forces the soft keyboard open, and wires
 * both the keyboard's Done action and the result button to setResult. setResult rejects empty
 * input with a toast. Otherwise it hides the keyboard, dismisses the dialog and passes the text to
 * the listener, so setListener must be called before any non-empty submit.
 */
package kr.co.belrolor.bookmonster.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import kr.co.belrolor.bookmonster.R;
import kr.co.belrolor.bookmonster.interfaces.AResultListener;
import kr.co.belrolor.lib.ui.ALToast;
import kr.co.belrolor.lib.ui.module.BaseDialogFragment;
import kr.co.belrolor.lib.util.ALLog;

public class BarcodeInputFragment extends BaseDialogFragment
{
    public static String TAG = "BarcodeInputFragment";

    public Handler mHandler;
    EditText mEditInput;

    AResultListener aResultListener;

    public void setListener(AResultListener _listener)
    {
        aResultListener = _listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ALLog.em(this, "");

        if (getDialog() != null)
        {
            // The title feature must be requested before the dialog's content is set, which is why
            // this runs at the start of onCreateView.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        mHandler = new Handler();

        View view = inflater.inflate(R.layout.fragment_barcodeinput, null);

        mEditInput = (EditText) view.findViewById(R.id.barcode_edit_barcode);
        mEditInput.requestFocus();

        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up even though no tap on the field opened it; setResult
        // hides it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        mEditInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only Done is consumed; returning false for other actions lets the editor handle
                // them normally.
                boolean consumed = false;

                switch (actionId)
                {
                    case EditorInfo.IME_ACTION_DONE:

                        setResult();
                        consumed = true;
                        break;

                    default:
                        break;
                }
                return consumed;
            }
        });

        view.findViewById(R.id.barcode_bt_result).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                setResult();
            }
        });

        return view;
    }

    public void setResult()
    {
        if (mEditInput == null) return;

        // The text is passed on exactly as typed, without trimming, so input made only of spaces
        // counts as non-empty.
        String isbn = mEditInput.getText().toString();
        if (TextUtils.isEmpty(isbn))
        {
            ALToast.shortMSG(mActivity, "Enter ISBN");
        }
        else
        {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditInput.getWindowToken(), 0);

            dismissDialog();

            aResultListener.onResult(isbn);
        }
    }

}
