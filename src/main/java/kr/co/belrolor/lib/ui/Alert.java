/*
 * Builds, shows and returns AlertDialogs. The OK, OKCancel, msg and short alert overloads only
 * fill in defaults and pass everything to one of three full alert methods. These are a message
 * dialog with resource-based OK and cancel labels, a dialog around a custom view whose title and
 * message are resource ids, and a message dialog with caller-supplied button labels. In all three
 * a cancel button appears only when a negative listener is given, so several overloads pass an
 * empty listener.
 */
package kr.co.belrolor.lib.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.view.WindowManager.BadTokenException;

import kr.co.belrolor.bookmonster.R;

public class Alert {
	public static AlertDialog OK(Context context, int res) {
		return OK(context, context.getString(res), null);
	}

	public static AlertDialog OK(Context context, String message) {
		return OK(context, message, null);
	}

	public static AlertDialog OK(Context context, int res, OnClickListener positivelistener) {
		return OK(context, context.getString(res), positivelistener);
	}

	public static AlertDialog OK(Context context, String message, OnClickListener positivelistener) {
		return alert(context, null, message, positivelistener, null, true);
	}

	public static AlertDialog OKCancel(Context context, int res, OnClickListener positivelistener) {
		return OKCancel(context, context.getString(res), positivelistener);
	}

	public static AlertDialog OKCancel(Context context, String message, OnClickListener positivelistener) {
		// The empty listener exists only to make the cancel button appear; pressing it just closes
		// the dialog, as AlertDialog buttons do.
		return alert(context, null, message, positivelistener, new OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { } }, true);
	}

	@SuppressLint("StringFormatInvalid")
	public static AlertDialog OKmsgCancel(Context context, String resMSG, String resPositiveBTMsg, OnClickListener positivelistener) {
		// Uses the caller's text for the positive button and the cancel string resource for the
		// negative one; the dialog stays cancelable.
		return alert(context, null, resMSG, positivelistener, resPositiveBTMsg, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		}, context.getString(R.string.alert_cancel), true);
	}

	public static AlertDialog OKCancel(Context context, int res, OnClickListener positivelistener, OnClickListener negativelistener) {
		// Unlike the overloads above, this one passes cancelable false, so back or an outside
		// touch cannot close the dialog; only a button can.
		return alert(context, null, context.getString(res), positivelistener, negativelistener, false);
	}

	public static AlertDialog OKCancel(Context context, String message, OnClickListener positivelistener, OnClickListener negativelistener) {
		return alert(context, null, message, positivelistener, negativelistener, false);
	}

	public static AlertDialog OKCancel(Context context, View view, OnClickListener positivelistener) {
		// Passing -1 for title and message sets neither, since the view-based alert applies them
		// only when greater than zero.
		return alert(context, -1, -1, view, positivelistener, new OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {}}, true, true);
	}
	public static AlertDialog OKCancel(Context context, int title_res, View view, OnClickListener positivelistener) {
		return alert(context, title_res, -1, view, positivelistener, new OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {}}, true, true);
	}
	public static AlertDialog OKCancel(Context context, int title_res, int messageID, View view, OnClickListener positivelistener) {
		return alert(context, title_res, messageID, view, positivelistener, new OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {}}, true, true);
	}
	public static AlertDialog msg(Context context, int title_res, View view) {
		// With buttonYes false the view shows with no buttons at all, because both buttons depend
		// on it; only back or an outside touch closes it.
		return alert(context, title_res, -1, view, null, null, true, false);
	}


	public static AlertDialog alert(Context context, String title, String message, OnClickListener positivelistener) {
		return alert(context, title, message, positivelistener, null, true);
	}
	@SuppressLint("NewApi")
	public static AlertDialog alert(Context context, String message, OnClickListener positivelistener, boolean cancelable) {
		return alert(context, null, message, positivelistener, null, cancelable);
	}
	public static AlertDialog alert(Context context, String title, String message, OnClickListener positivelistener, boolean cancelable) {
		return alert(context, title, message, positivelistener, null, cancelable);
	}

	@SuppressLint("NewApi")
	public static AlertDialog alert(Context context, String title, String message, OnClickListener positivelistener, OnClickListener negativelistener) {
		return alert(context, title, message, positivelistener, negativelistener, true);
	}
	@SuppressLint("NewApi")
	public static AlertDialog alert(Context context, String message, OnClickListener positivelistener, OnClickListener negativelistener, boolean cancelable) {
		return alert(context, null, message, positivelistener, negativelistener, cancelable);
	}
	@SuppressLint("NewApi")
	public static AlertDialog alert(Context context, String title, String message, OnClickListener positivelistener, OnClickListener negativelistener, boolean cancelable) {
		// A null positive listener still shows an OK button, which just closes the dialog.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setMessage(message)
			.setCancelable(cancelable)
			.setPositiveButton(R.string.alert_ok, positivelistener);

		// A null or empty title leaves the dialog without a title.
		if(title!=null && title.length()>0)
			dialogBuilder.setTitle(title);
		if(negativelistener!=null)
			dialogBuilder.setNegativeButton(R.string.alert_cancel, negativelistener);

		AlertDialog dialog = null;
		// Only this variant catches BadTokenException, which show throws when the context's window
		// token is no longer valid; it then returns null, so callers must allow for null.
		try {
			dialog = dialogBuilder.create();
			dialog.show();
		} catch(BadTokenException e) {
			e.printStackTrace();
			dialog = null;
		}

		return dialog;
	}

	@SuppressLint("NewApi")
	public static AlertDialog alert(Context context, int title, int messageID, View view, OnClickListener positivelistener, OnClickListener negativelistener, boolean cancelable, boolean buttonYes) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setView(view);
		dialogBuilder.setCancelable(cancelable);
		if(buttonYes)
			dialogBuilder.setPositiveButton(R.string.alert_ok, positivelistener);

		// Resource ids are positive, so zero or negative values skip title and message.
		if(title>0)
			dialogBuilder.setTitle(title);

		if(messageID>0)
			dialogBuilder.setMessage(messageID);

		// The cancel button also requires buttonYes, so a view dialog without OK never gets one.
		if(negativelistener!=null && buttonYes)
			dialogBuilder.setNegativeButton(R.string.alert_cancel, negativelistener);

		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		return dialog;
	}

	@SuppressLint("NewApi")
	public static AlertDialog alert(Context context, String title, String message, OnClickListener positivelistener, String PositiveButtonText, OnClickListener negativelistener, String NegativeButtonText, boolean cancelable) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		// Button labels come as strings here; a null negativelistener leaves only the positive
		// button.
		dialogBuilder.setMessage(message)
			.setCancelable(cancelable)
			.setPositiveButton(PositiveButtonText, positivelistener);

		if(title!=null && title.length()>0)
			dialogBuilder.setTitle(title);

		if(negativelistener!=null)
			dialogBuilder.setNegativeButton(NegativeButtonText, negativelistener);

		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		return dialog;
	}
}
