/*
 * Parses a deep-link Uri into its host and a few query parameters, then reports which scan screen
 * the view parameter asks for. The constructor reads the host and fills fields from
 * getUrlParameters. Any exception is only printed, leaving fields as they stood when it was
 * thrown.
 */
package kr.co.belrolor.bookmonster.model;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class SchemeData
{
    public String host = null;
    public String view = "";
    public String itemid = "";
    public String isbn = "";
    public String url = "";
    public String type = "";

    public SchemeData(Uri scheme)
    {
        try
        {
            host = scheme.getHost();

            Map<String, String> params = getUrlParameters(scheme);
            // Map.get returns null for absent keys, so these fields can become null instead of
            // their empty defaults.
            view = params.get("view");
            type = params.get("type");
            url = params.get("url");
            itemid = params.get("itemid");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean isHost()
    {
        return !TextUtils.isEmpty(host) ? true : false;
    }

    public boolean isMovewBarcode()
    {
        return view != null && view.equals("barcode") ? true : false;
    }

    public boolean isMovewQR()
    {
        return view != null && view.equals("qrcode") ? true : false;
    }

    public Map<String, String> getUrlParameters(Uri scheme) throws UnsupportedEncodingException
    {
        Map<String, String> params = new HashMap<>();

        // view=barcode&type=book&url=https
        String query = scheme.getEncodedQuery();

        // Example: "view=barcode&type=book" gives view→barcode and type→book. A part with no '='
        // maps to an empty value, a repeated key keeps its last value, and in "a=b=c" only "b" is
        // kept.
        String[] urlParts = query.split("&");
        for (String part : urlParts)
        {
            String[] keyValueSet = part.split("=");
            String key = URLDecoder.decode(keyValueSet[0], "UTF-8");
            String value = "";

            if (keyValueSet.length > 1)
                value = URLDecoder.decode(keyValueSet[1], "UTF-8");

            params.put(key, value);
        }

        return params;
    }
}
