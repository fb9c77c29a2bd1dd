/*
 * Shows toasts with the text centered inside the toast. The whole toast is also centered on screen
 * when requested or when AladinUtil.isSW720 returns true. The short and long helpers build a new
 * toast on every call. The static helpers reuse one shared toast, so repeated calls replace its
 * text instead of queueing more toasts.
 */
package kr.co.belrolor.lib.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.belrolor.lib.util.AladinUtil;

public class ALToast {
	public static int LENGTH_SHORT = Toast.LENGTH_SHORT;
	public static int LENGTH_LONG = Toast.LENGTH_LONG;
	/**
	 * Created by the first static call with that call's context, then reused by every later static
	 * call.
	 */
	private static Toast staticToast = null;

	public static void shortMSG(Context context, int id) {
		shortMSG(context, context.getString(id));
	}
	public static void shortMSGCenter(Context context, int id) {
		shortMSGCenter(context, context.getString(id));
	}
	public static void shortMSG(Context context, String msg) {
		makeText(context, msg, LENGTH_SHORT).show();
	}
	public static void shortMSGCenter(Context context, String msg) {
		makeText(context, msg, LENGTH_SHORT, true).show();
	}

	public static void longMSG(Context context, int id) {
		longMSG(context, context.getString(id));
	}
	public static void longMSG(Context context, String msg) {
		makeText(context, msg, LENGTH_LONG).show();
	}

	public static void staticShortMSG(Context context, int id) {
		staticShortMSG(context, context.getString(id));
	}

	public static void staticShortMSG(Context context, String msg) {
		if (staticToast == null) {
			staticToast = makeText(context, msg, LENGTH_SHORT);
		}
		// Duration is reset on every call because the shared toast may have been created by
		// staticLongMSG.
		staticToast.setDuration(LENGTH_SHORT);
		staticToast.setText(msg);
		staticToast.show();
	}

	public static void staticLongMSG(Context context, int id) {
		staticLongMSG(context, context.getString(id));
	}

	public static void staticLongMSG(Context context, String msg) {
		if (staticToast == null) {
			staticToast = makeText(context, msg, LENGTH_LONG);
		}
		staticToast.setDuration(LENGTH_LONG);
		staticToast.setText(msg);
		staticToast.show();
	}

	public static Toast makeText(Context context, String msg, int length) {
		return makeText(context, msg, length, false);
	}

	public static Toast makeText(Context context, String msg, int length, boolean isGravityCenter) {
		Toast toast = Toast.makeText(context, msg, length);

		try {

			// The toast view may be null or of another type; the exception is caught and the toast
			// is still returned, only without centered text.
			ViewGroup panel = (ViewGroup)toast.getView();
			if (panel.getChildCount() > 0) {
				((TextView)panel.getChildAt(0)).setGravity(Gravity.CENTER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(AladinUtil.isSW720(context) || isGravityCenter) {
			toast.setGravity(Gravity.CENTER, 0,0);
		}
		return toast;
	}
}
