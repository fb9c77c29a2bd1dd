/*
 * Sends two requests to the Util endpoint and parses the JSON replies. barcodeSearch looks up a
 * barcode and returns a BarcodeResult, and searchDelete removes an entry by PkId, the same name as
 * a BarcodeResult field. Both return null when the request, parsing or logging throws.
 */
package kr.co.belrolor.connection.manager;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Properties;

import kr.co.belrolor.connection.ConnectHttp;
import kr.co.belrolor.connection.ConnectSec;
import kr.co.belrolor.connection.object.AResult;
import kr.co.belrolor.connection.object.BarcodeResult;
import kr.co.belrolor.lib.util.ALLog;

public class SearchManager {
	public BarcodeResult barcodeSearch(Context context, String code) {
		BarcodeResult result = null;

		String url = ConnectSec.getUrl_W(context) + ConnectSec.Util(context);
		Properties prop = new Properties();
		// The method entry selects the server operation; camera is always sent as the fixed value
		// "c".
		prop.setProperty("method", "c2bsearchresult");
		prop.setProperty("barcode", code);
		prop.setProperty("camera", "c");

		try {
			String jsonData = ConnectHttp.getHttpsAResponse(context, url, prop);
			ALLog.em(this, "result jsonData: " + jsonData);
			result = new Gson().fromJson(jsonData, BarcodeResult.class);
			// Logging calls toJson on the result, so a null reply lands in the catch and null is
			// returned.
			ALLog.em(this, "result barcodeResult: " + result.toJson());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public AResult searchDelete(Context context, String pkId) {
		AResult result = null;

		String url = ConnectSec.getUrl_W(context) + ConnectSec.Util(context);
		Properties prop = new Properties();
		prop.setProperty("method", "c2bsearchdelete");
		prop.setProperty("PkId", pkId);

		try {
			String jsonData = ConnectHttp.getHttpsAResponse(context, url, prop);
			ALLog.em(this, "result jsonData: " + jsonData);
			result = new Gson().fromJson(jsonData, AResult.class);
			ALLog.em(this, "result searchDelete: " + result.toJson());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
