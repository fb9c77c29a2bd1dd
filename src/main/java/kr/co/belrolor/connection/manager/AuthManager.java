/*
 * Sends login-related requests to a server endpoint and turns the JSON replies into result objects
 * with Gson. Each network method puts the server operation in the "method" entry of a Properties
 * set. It posts that set through ConnectHttp.getHttpsAResponse to the URL joined from two
 * ConnectSec parts, and returns null or false when anything throws. aladinLoginProp instead turns
 * the account saved in SavePref into a parameter string. webLoginValid reads the WebView cookies
 * first, and only then asks the server to confirm the login.
 */
package kr.co.belrolor.connection.manager;

import android.content.Context;
import android.webkit.CookieManager;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import kr.co.belrolor.bookmonster.model.SavePref;
import kr.co.belrolor.connection.ConnectData;
import kr.co.belrolor.connection.ConnectHttp;
import kr.co.belrolor.connection.ConnectSec;
import kr.co.belrolor.connection.object.ALoginResult;
import kr.co.belrolor.connection.object.AResult;
import kr.co.belrolor.lib.util.ALLog;

public class AuthManager {

	/**
	 * Returns the parsed login reply, or null if the request or parsing throws; the log records
	 * only whether a reply arrived, never its text.
	 */
	public ALoginResult aladinLogin(Context context, String id, String pwd) {
		ALoginResult result = null;

		String url = ConnectSec.getUrl_W(context) + ConnectSec.getUrl_Login(context);
		Properties prop = new Properties();
		prop.setProperty("method", "UserLogin");
		prop.setProperty("ID", id);
		prop.setProperty("PWD", pwd);

		try {
			String jsonData = ConnectHttp.getHttpsAResponse(context, url, prop);
			ALLog.em(this, "result jsonData received: " + (jsonData != null));
			result = new Gson().fromJson(jsonData, ALoginResult.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Returns null when SavePref has no saved account; otherwise the saved ID and password are
	 * sent with fixed flags, and RU is added only for a non-null requestUrl.
	 */
	public String aladinLoginProp(Context context, String requestUrl) throws UnsupportedEncodingException {
		String prop = null;
		ALoginResult alresult = SavePref.getAccountALogin(context);

		if(alresult!=null){
			Properties props = new Properties();
			props.setProperty("method", "UserLogin");
			props.setProperty("ID", alresult.saveAcc1);
			props.setProperty("PWD", alresult.saveAcc2);
			props.setProperty("SiteType", "3");
			props.setProperty("RT", "1");
			props.setProperty("ErrorOutput", "1");
			if (requestUrl != null) {
				props.setProperty("RU", requestUrl);
			}

			prop = ConnectHttp.generateApiParam(context, props);
		}
		return prop;

	}


	/**
	 * Asks the server whether the current token is valid; on any exception the result assigned so
	 * far, possibly null, is returned.
	 */
	public AResult tokenValid(Context context) {
		AResult result = null;

		String url = ConnectSec.getUrl_W(context) + ConnectSec.getUrl_Login(context);
		Properties prop = new Properties();
		prop.setProperty("method", "TokenValid");

		try {
			String jsonData = ConnectHttp.getHttpsAResponse(context, url, prop);
			ALLog.em(this, "result: " + jsonData);
			result = new Gson().fromJson(jsonData, AResult.class);
			ALLog.em(context, "결과 custkey: " + result.ErrMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean webLoginValid(Context context) {
		String url = "http://www.bookstore.example/";
		String myUID = null;
		boolean isAuth = false;

		CookieManager cookieManager = CookieManager.getInstance();
		String cookies = cookieManager.getCookie(url);
		ALLog.em(this, "checkWebLoginValid() - Cookies length : " + (cookies != null ? cookies.length() : 0));
		
		if(cookies!=null && cookies.length()>0) {
			String[] cookie = cookies.split(";");

			for (String s : cookie) {
				ALLog.em(this, "checkWebLoginValid() - cookie : " + s.split("=")[0].trim());
				String[] value = s.split("=");

				// Cookies arrive as "name=value; name=value", so each name is trimmed before the
				// case-insensitive check. For aladdinuser the UID is the third "="-separated part
				// cut at the first "&": "aladdinuser=UID=1234&x=y" gives "1234".
				if(value[0].toLowerCase().trim().equals("aladdinuser") && value[2].length()>0) {
					myUID = value[2].split("&")[0];
				}
				if(value[0].toLowerCase().trim().equals("aladdinlogin")) {
					isAuth = true;
				}
			}
			ALLog.em(this, "checkWebLoginValid() - UID : " + myUID + " isAuth : " + isAuth);
			
			// The server check runs only when the user cookie gave a UID and the login cookie
			// exists; any exception or non-success Result leads to false.
			if (myUID != null && isAuth) {
				
				String API_URL = ConnectSec.getUrl_W(context) + ConnectSec.getUrl_Login(context);
				Properties prop = new Properties();
				prop.setProperty("method", "LoginValid");
				prop.setProperty("UID", myUID);
				
				try {
					String jsonData = ConnectHttp.getHttpsAResponse(context, API_URL, prop);
					ALLog.em(this, "result: " + jsonData);
					AResult result = new Gson().fromJson(jsonData, AResult.class);
					
					if(result.Result==ConnectData.SERVER_RESULT_SUCCESS) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return false;
	}
}
