/*
 * A non-cancelable dialog in the transparent progress style. It shows a bare spinner, or, when
 * given a message, an inflated layout whose text setMessage can change later.
 */
package kr.co.belrolor.lib.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kr.co.belrolor.bookmonster.R;

public class LoadingDialog extends Dialog{
	TextView mTextView;

	public LoadingDialog(Context context) {
		super(context, R.style.TransparentProgressDialog);
		init(context, null);
	}

	public LoadingDialog(Context context, String msg) {
		super(context, R.style.TransparentProgressDialog);
		init(context, msg);
	}

	public void init(Context context, String msg) {
		WindowManager.LayoutParams wlmp = getWindow().getAttributes();
		wlmp.gravity = Gravity.CENTER;
		getWindow().setAttributes(wlmp);

		setTitle(null);
		// With cancelable false the back button does not close it, so the owner must dismiss it.
		setCancelable(false);
		setOnCancelListener(null);

		LinearLayout layout = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		// Only the message branch assigns mTextView, so setMessage does nothing on a dialog built
		// without a message.
		if(msg==null) {
			ProgressBar pr = new ProgressBar(context);
			pr.setLayoutParams(params);

			layout.addView(pr, params);

			// The spinner is wrapped in a LinearLayout so the centered layout params apply to it.
			addContentView(layout, params);
		} else {
			View view = LayoutInflater.from(context).inflate(R.layout.widget_loading_msg, null);
			mTextView = (TextView)view.findViewById(R.id.loadingmsg_comment);
			mTextView.setText(msg);
			addContentView(view, params);
		}
	}

	public void setMessage(String msg) {
		if(mTextView!=null)
			mTextView.setText(msg);
	}
}
