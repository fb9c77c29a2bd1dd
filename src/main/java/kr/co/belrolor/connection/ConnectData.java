/*
 * Holds the request parameter names, partner identifiers, store page URLs and server result codes
 * shared by the connection classes, plus a form-encoding helper. generateParam turns a Properties
 * set into a key=value&key=value string and adds the partner name when the caller left it out.
 */
package kr.co.belrolor.connection;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

public class ConnectData {

    public static final String P_METHOD         = "method";
    public static final String P_UUID           = "uuid";
    public static final String P_APIVERSION     = "apiversion";
    public static final String P_VERSION        = "version";
    public static final String P_PARTNERCODE    = "partnercode";
    public static final String P_PARTNER        = "partner";

    public static final String P_LCUSTKEY       = "lcustkey";
    public static final String P_UID            = "uid";
    public static final String P_TOKEN          = "token";
    public static final String P_ID             = "ID";
    public static final String P_PWD            = "PWD";

    public static final String P_SEARCHTARGET   = "SearchTarget";
    public static final String P_KEYWORD        = "KeyWord";

    public static final String V_PARTNERNAME = "SM_Android";
    public static final String V_PARTNERCODE = "12389";

    // URL
    public static final String URL_MAIN				            = "http://www.store.example/";
    /**
     * Every store page URL is built by appending a path to URL_MAIN, so changing the base moves
     * all of them.
     */
    public static final String URL_STORE_SEARCH                 = URL_MAIN + "home/search.aspx";
    public static final String URL_MAIN_STORE_START             = URL_MAIN + "default.aspx";
    public static final String URL_MAIN_BUYBACK                 = URL_MAIN + "buyback/wcart.aspx";
    public static final String URL_MAIN_BASKET                  = URL_MAIN + "m/basket/basket.aspx";

    /**
     * These result codes are mutable statics. ConnectHttp reports an unexpected exception as
     * SERVER_RESULT_NORESPONSE.
     */
    public static int SERVER_RESULT_SUCCESS							= 1;
    public static int SERVER_RESULT_FAIL							= 0;
    public static int SERVER_RESULT_NORESPONSE 						= -101010;

    public static String generateParam(Context mContext, Properties prop) throws UnsupportedEncodingException {
        StringBuilder p = new StringBuilder();

        // A null argument becomes an empty set, so the result always holds at least the partner
        // pair.
        if (prop == null)
            prop = new Properties();
        if (!prop.containsKey(P_PARTNER))
            prop.put(P_PARTNER, V_PARTNERNAME);

        // The order follows the Properties hash enumeration, not insertion order. URLEncoder
        // writes a space as '+', so KeyWord "a b" becomes KeyWord=a+b.
        Enumeration<?> e = prop.propertyNames();

        while(e.hasMoreElements()) {
            String key = (String)e.nextElement();
            String value = prop.getProperty(key);
            p.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
            // Appending '&' only when another name follows keeps a trailing separator out of the
            // string.
            if(e.hasMoreElements()) {
                p.append("&");
            }
        }

        return p.toString();
    }

}
