/*
 * Picks server addresses by CommonData.SERVER_DEBUG, taking each from Sec.getAzureAccessKey except
 * the debug web URL, which is a constant.
 */
package kr.co.belrolor.connection;

import android.content.Context;

import kr.co.belrolor.CommonData;
import kr.co.belrolor.lib.util.Sec;

public class ConnectSec {

	public static String getUrl_W(Context mContext) {
		return CommonData.SERVER_DEBUG ? CommonData.SERVER_DEBUG_URL
				: Sec.getAzureAccessKey(mContext, "", "");
	}

	/**
	 * Both branches here and in Util make the identical call.
	 */
	public static String getUrl_Login(Context mContext){
		return CommonData.SERVER_DEBUG ? Sec.getAzureAccessKey(mContext, "", "") : Sec.getAzureAccessKey(mContext, "", "");
	}

	public static String Util(Context mContext){
		return CommonData.SERVER_DEBUG ? Sec.getAzureAccessKey(mContext, "", "") : Sec.getAzureAccessKey(mContext, "", "");
	}


}
