/*
 * Builds form-encoded API parameters and posts them with HttpURLConnection, returning the response
 * text or an AResult serialized by Gson. generateApiParam fills in the partner code, app version
 * and device UUID, and optionally the saved login's key, token and UID, falling back to a UID
 * parsed from the WebView cookie and cached in backUID. getFullStringDataHttps makes the request;
 * its flags decide whether failures come back as AResult JSON and whether a successful body is
 * wrapped in one. The TLS helpers at the end install a default socket factory and expose a
 * verifier that delegates to the platform's.
 */
package kr.co.belrolor.connection;

import android.content.Context;
import android.webkit.CookieManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import kr.co.belrolor.bookmonster.model.SavePref;
import kr.co.belrolor.connection.object.ALoginResult;
import kr.co.belrolor.connection.object.AResult;
import kr.co.belrolor.lib.util.ALLog;
import kr.co.belrolor.lib.util.AladinUtil;

public class ConnectHttp {
    public static String charset = "UTF-8";

	public static final int CONNECTION_SUCCESS = 0;
	public static final int CONNECTION_FAIL = -1;
	public static final int CONNECTION_SOCKET_TIMEOUT = -3;
	public static final int CONNECTION_MALFORM_FAIL = -4;

    /**
     * Uses the same encoding as the API variant but without the saved-login fields.
     */
    public static String generateParam(Context mContext, Properties prop) throws UnsupportedEncodingException {
        return generateApiParam(mContext, prop, false);
    }

    public static String generateApiParam(Context mContext, Properties prop) throws UnsupportedEncodingException{
        return generateApiParam(mContext, prop, true);
    }

    /**
     * prop must not be null and is modified in place. Each default is put only when its key is
     * missing, so values the caller set win.
     */
    public static String generateApiParam(Context mContext, Properties prop, boolean isAccCheck) throws UnsupportedEncodingException {
        StringBuilder p = new StringBuilder();

        if (!prop.containsKey(ConnectData.P_PARTNERCODE))
            prop.put(ConnectData.P_PARTNERCODE, ConnectData.V_PARTNERCODE);
        if(!prop.containsKey(ConnectData.P_VERSION))
            prop.put(ConnectData.P_VERSION, AladinUtil.appVersion(mContext));
        if(!prop.containsKey(ConnectData.P_UUID))
            prop.put(ConnectData.P_UUID, AladinUtil.getDevicesUUID(mContext));

        if(isAccCheck){
            ALoginResult aLoginResult = SavePref.getAccountALogin(mContext);
            if(aLoginResult != null && aLoginResult.LoginResult != null){
                if(!prop.containsKey(ConnectData.P_LCUSTKEY))
                    prop.put(ConnectData.P_LCUSTKEY, aLoginResult.LoginResult.Custkey);
                if(!prop.containsKey(ConnectData.P_TOKEN))
                    prop.put(ConnectData.P_TOKEN, aLoginResult.LoginResult.Token);

                // Either spelling of the UID key counts as present, so a caller's "UID" suppresses
                // the saved one. The cookie fallback below checks only the lowercase key.
                if (!(prop.containsKey(ConnectData.P_UID) || prop.containsKey("UID")))
					prop.put(ConnectData.P_UID, aLoginResult.LoginResult.UID);
            }
        }

		// This runs whether or not isAccCheck is set, so plain parameters also carry a UID when
		// the cookie has one.
		if (!prop.containsKey(ConnectData.P_UID)) {
			String uid = getUIDCookie();
			if (uid != null)
				prop.put(ConnectData.P_UID, uid);
		}

        Enumeration<?> e = prop.propertyNames();

        while(e.hasMoreElements()) {
            String key = (String)e.nextElement();
            String value = prop.getProperty(key);
            p.append(URLEncoder.encode(key, charset) + "=" + URLEncoder.encode(value, charset));
            if(e.hasMoreElements()) {
                p.append("&");
            }
        }

        return p.toString();
    }

	/**
	 * Set on the first successful cookie parse and then returned unchanged; while it stays null,
	 * every call reads the cookies again.
	 */
	public static String backUID = null;

	public static String getUIDCookie() {

		if (backUID == null) {
			CookieManager cookieManager = CookieManager.getInstance();
			String Cookies = cookieManager.getCookie(ConnectData.URL_MAIN);

			String[] cookieArray = Cookies == null ? new String[0] : Cookies.split(";");
			// The cookie header is split on ';' and each entry on '='. From the aladdinuser entry
			// (the name is compared trimmed and lower-cased) it keeps the third piece up to its
			// first '&'. For "aladdinuser=a=42&x=1", parts[2] is "42&x", which gives "42". A later
			// matching entry overwrites an earlier one.
			for (String cookie : cookieArray) {
				String[] parts = cookie.split("=");

				if (parts[0].toLowerCase().trim().equals("aladdinuser")) {
					int UID_lengthNum = parts[2].length();
					if (UID_lengthNum > 0) {

						String tmpStr[] = parts[2].split("&");
						backUID = tmpStr[0];
					}
				}
			}
		}

		return backUID;

	}

    /**
     * @method getFullStringDataHttps(String, String)
     * @brief https 스트링값 analys..        기본설정
     * @param urlString
     * @param param
     * @return
     */
    public static String getFullStringDataHttps(String urlString, String param){
        // Returns the raw text, or null on any failure, with the 5-second default timeouts.
        return  getFullStringDataHttps(urlString, param, false, false, 0);
    }

    public static String getHttpsAResponse(Context mContext, String urlString, Properties prop) throws UnsupportedEncodingException{
        return getHttpsAResponse(urlString, generateApiParam(mContext, prop));
    }

    public static String getHttpsAResponse(String urlString, String param) {
        return getFullStringDataHttps(urlString, param, true, false, 0);
    }


    public static AResult getHttpsAResponseContent(String urlString, String param) {
        // The body is wrapped in an AResult with Result set to success and then parsed back, so
        // callers get the raw text in content. On failure they get the error AResult instead.
        // Timeouts here are 15 seconds.
        String returns = getFullStringDataHttps(urlString, param, true, true, 15000);

        Gson gs = new Gson();
        AResult resulta = gs.fromJson(returns, AResult.class);
        return resulta;
    }

    public static String getFullStringDataHttps(String urlString, String param, boolean isAResultMSG, boolean isContentmake, int timeOut) {
        StringBuilder content = new StringBuilder();
        AResult result = new AResult();
        try {

            URL url = new URL(urlString);
            ALLog.em("", "url: "+url);
            // Turns off connection reuse for every HttpURLConnection in the process, matching the
            // Connection: close header sent below.
            System.setProperty("http.keepAlive", "false");

            HttpURLConnection conn = (HttpURLConnection)url.openConnection();

            // Enabling output makes HttpURLConnection send a POST, with param written as the body.
            conn.setDoOutput(true);
            // A timeOut of 0 means 5000 ms for both connect and read. Any other value is used as
            // milliseconds for both.
            conn.setConnectTimeout((timeOut==0)? 5000: timeOut);
            conn.setReadTimeout((timeOut==0)? 5000: timeOut);
            conn.setRequestProperty("Connection", "close");
            conn.setUseCaches(false);

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(param);
            wr.flush();

            // Each line is read with its terminator dropped and a newline added back, so a CRLF
            // body comes back with LF only.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                content.append(line + "\n");
            }

            wr.close();
            bufferedReader.close();
            conn.disconnect();

            if(content != null){
                ALLog.em("", "getHttpsAResponse - return: " + content.toString());
                if(isContentmake){
                    result.Result = ConnectData.SERVER_RESULT_SUCCESS;
                    result.content = content.toString();
                    return new Gson().toJson(result);
                }else{
                    return content.toString();
                }
            }

        } catch(MalformedURLException e) {
            // Each failure kind maps to its own code and numbered message only when isAResultMSG
            // is set. Otherwise control falls through to the final null.
            if(isAResultMSG){  result.Result = CONNECTION_MALFORM_FAIL; result.ErrMsg ="네트워크 상태 확인 바랍니다.(2011)"; return new Gson().toJson(result); }
            else { e.printStackTrace(); }
        } catch(ConnectException e) {
            if(isAResultMSG){  result.ErrMsg ="네트워크 상태 확인 바랍니다.(2012)"; result.Result = CONNECTION_FAIL; return new Gson().toJson(result); }

        } catch(InterruptedIOException e){
            // SocketTimeoutException is an InterruptedIOException, so timeouts land here. This
            // catch and the ConnectException one must stay above the IOException catch, which
            // would otherwise take them.
            ALLog.em("", "getHttpsAResponse - e1: " + e.toString());
            if(isAResultMSG){  result.ErrMsg ="응답이 지연됩니다. 잠시 후 재 시도해 주세요(2014)"; result.Result = CONNECTION_SOCKET_TIMEOUT; return new Gson().toJson(result); }
        } catch (IOException e) {
            if(isAResultMSG){  result.Result = CONNECTION_FAIL; result.ErrMsg = "네트워크 상태 확인 바랍니다.(2015)"; return new Gson().toJson(result); }
            else { e.printStackTrace(); }
        } catch(Exception e){
            ALLog.em("", "getHttpsAResponse - e: " + e.toString());
            if(isAResultMSG){  result.ErrMsg ="네트워크 상태 확인 바랍니다.(2016)"; result.Result = ConnectData.SERVER_RESULT_NORESPONSE; return new Gson().toJson(result); }
        }

        // Reached only on a failure when isAResultMSG is false.
        return null;
    }


    /**
     * SSLContext.init with null key and trust managers uses the platform defaults. The resulting
     * factory becomes the default for later HttpsURLConnection instances, and an error is only
     * printed.
     */
    public static void useDefaultTls(){

        try{
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Captured once when the class loads, so a default verifier installed later is not used by
     * VERIFY_BY_PLATFORM.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static final HostnameVerifier VERIFY_BY_PLATFORM = new HostnameVerifier(){
        @Override
        public boolean verify(String hostname, SSLSession session){
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }
    };
}
