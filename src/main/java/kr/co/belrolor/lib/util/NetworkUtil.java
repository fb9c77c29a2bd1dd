/*
 * Reports whether the device has a usable network and what kind it is, based on the active network
 * that ConnectivityManager reports. The Toast variants run the same check, show a short message
 * only when it fails, and return the result unchanged. checkCurrentNetworkType maps platform
 * connection and telephony types onto the NETWORK_TYPE_ constants, whose ordering lets callers
 * compare them numerically.
 */
package kr.co.belrolor.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import kr.co.belrolor.lib.ui.ALToast;

public class NetworkUtil {

    /**
     * The ordering puts every non-Wi-Fi connection above NETWORK_TYPE_WIFI and puts "no network"
     * below it.
     */
    public static final int NETWORK_TYPE_NONE = -1;
    public static final int NETWORK_TYPE_WIFI = 0;
    public static final int NETWORK_TYPE_3G = 1;
    public static final int NETWORK_TYPE_4G = 2;
    public static final int NETWORK_TYPE_WIBRO = 3;

    public static boolean IsNetworkAvailableDefaultToast(Context context) {

        boolean bNet = IsNetworkAvailable(context);

        if (bNet == false) {
            ALToast.shortMSG(context, "network check");
        }

        return bNet;
    }

    /**
     * res is a string resource id, resolved with getString before delegating.
     */
    public static boolean IsNetworkAvailableToast(Context context, int res) {
        String networkCheckText = context.getString(res);
        return IsNetworkAvailableToast(context, networkCheckText);
    }

    public static boolean IsNetworkAvailableToast(Context context, String message) {
        boolean bNet = IsNetworkAvailable(context);

        if (bNet == false) {
            ALToast.shortMSG(context, message);
        }

        return bNet;
    }

    public static boolean IsNetworkAvailable_ForNetworkAlertBar(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo activiNetworkInfo = cm.getActiveNetworkInfo();

        // Requires an active network that is both available and connected; with no active network
        // the result is false.
        return activiNetworkInfo != null && activiNetworkInfo.isAvailable()
                && activiNetworkInfo.isConnected()
                ;
    }

    public static boolean IsNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo activiNetworkInfo = cm.getActiveNetworkInfo();

        return activiNetworkInfo != null && activiNetworkInfo.isAvailable()
                && activiNetworkInfo.isConnected()
                ;
    }

    /**
     * True for NETWORK_TYPE_3G (1), NETWORK_TYPE_4G (2) and NETWORK_TYPE_WIBRO (3); false for
     * Wi-Fi (0) and for no network (-1).
     */
    public static boolean checkCurrentNetworkType3GLTE(Context context) {
        int net = checkCurrentNetworkType(context);
        return net > NETWORK_TYPE_WIFI;
    }

    public static int checkCurrentNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        int currentNetworkType = NETWORK_TYPE_NONE;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {

            // Connection types not listed here leave the result at NETWORK_TYPE_NONE even though a
            // network is active.
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI: // wifi
                    currentNetworkType = NETWORK_TYPE_WIFI;
                    break;

                case ConnectivityManager.TYPE_WIMAX: // WIBRO
                    currentNetworkType = NETWORK_TYPE_WIBRO;
                    break;

                case ConnectivityManager.TYPE_MOBILE: // mobile

                    // Among mobile subtypes, only LTE and HSPAP count as 4G; GPRS, EDGE and every
                    // other subtype, including unknown ones, map to NETWORK_TYPE_3G.
                    switch (tm.getNetworkType()) {

                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            currentNetworkType = NETWORK_TYPE_3G;
                            break;

                        // 4G
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            currentNetworkType = NETWORK_TYPE_4G;
                            break;

                        default:
                            currentNetworkType = NETWORK_TYPE_3G;
                            break;
                    }
                    break;
            }
        }

        return currentNetworkType;
    }

}
