/*
 * Stores app settings and the logged-in account in shared preferences through the SharedPreference
 * helper. The account is kept as one encrypted string under KEY_ACCOUNT: setAccount encrypts with
 * Sec, getAccount decrypts, and getAccountALogin parses the decrypted text as JSON into an
 * ALoginResult. Removing the account clears that key and also clears the WebView's cookies, so the
 * web session ends along with the stored account.
 */
package kr.co.belrolor.bookmonster.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import kr.co.belrolor.connection.object.ALoginResult;
import kr.co.belrolor.lib.util.Sec;
import kr.co.belrolor.lib.util.SharedPreference;

public class SavePref
{
	/**
	 * Reads the flag that offGuideOn sets under KEY_GUIDE.
	 */
	public static boolean isGuideOff(Context context){
		return SharedPreference.getBooleanSharedPreference(context, "KEY_GUIDE");
	}

	public static void offGuideOn(Context context){
		SharedPreference.putSharedPreference(context, "KEY_GUIDE", true);
	}

	//아이디와 패스워드는 암호화해서 저장한다.
	public static void setAccount(Context context, String account) throws UnsupportedEncodingException
	{
		String desAcc = Sec.encrypt(context, account);
		SharedPreference.putSharedPreference(context, "KEY_ACCOUNT", desAcc);
	}

	public static void setRemoveAccount(Context context) throws UnsupportedEncodingException
	{
		SharedPreference.putSharedPreference(context, "KEY_ACCOUNT", null);
		setRemoveAccountWEB(context);
	}

	public static void setRemoveAccountWEB(Context context) throws UnsupportedEncodingException
	{
		// 웹으로직을 초기화한다.
		if ( Build.VERSION.SDK_INT <= 20 )
		{
			// On API 20 and below, CookieSyncManager is needed to push cookie changes to storage,
			// and the two setCookie calls overwrite the login cookies with 0.
			CookieSyncManager mCookieSyncManager = CookieSyncManager.getInstance();
			CookieManager mCookieManager = CookieManager.getInstance();
			mCookieManager.setAcceptCookie(true);
			mCookieManager.removeSessionCookie();
			mCookieManager.setCookie("bookstore.example", "AladdinUser=0");   // 쿠키를 삭제한다.
			mCookieManager.setCookie("bookstore.example", "SavePwd=0");       // 쿠키를 삭제한다.
			mCookieSyncManager.sync();
		}
		else
		{
			// Newer APIs remove session cookies asynchronously and write storage with flush; the
			// callback ignores the result.
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookies(new ValueCallback<Boolean>() 	{
				@Override
				public void onReceiveValue(Boolean value) {
				}
			});

			cookieManager.flush();
		}
	}
	
	public static boolean isAccount(Context context){
		String account = SharedPreference.getSharedPreference(context, "KEY_ACCOUNT");
		// Only presence is checked; the stored text is not decrypted here.
		return !TextUtils.isEmpty(account);
	}
	
	public static String getAccount(Context context){
		String account = SharedPreference.getSharedPreference(context, "KEY_ACCOUNT");
		// Null when nothing is stored, otherwise the decrypted JSON written by setAccount.
		account = account==null?null:Sec.getDes(context, account);
		return account;
	}
	
	public static ALoginResult getAccountALogin(Context context){
		String account = getAccount(context);
		ALoginResult login = null;
		
		try {
			// Parse failures are swallowed, so callers get null both when no account exists and
			// when the stored text is not valid ALoginResult JSON.
			if(account!=null) login = new Gson().fromJson(account, ALoginResult.class);
		} catch (Exception e) {}

		return login;
	}
	
}
