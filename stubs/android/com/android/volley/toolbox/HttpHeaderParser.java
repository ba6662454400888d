/*
 * Stand-in for the VolleyPlus library (not the real one): reads the charset and the cache headers
 * of a response.
 */
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Map;

public class HttpHeaderParser {

    /** The charset parameter of Content-Type; UTF-8 when there is none. */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String parameter : contentType.split(";")) {
                String[] pair = parameter.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset"))
                    return pair[1].trim();
            }
        }
        // Falls back to UTF-8, unlike Volley, whose default is ISO-8859-1.
        return "UTF-8";
    }

    /** An entry fresh for Cache-Control's max-age (0 without one); null for no-cache/no-store. */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        // Reads only Cache-Control, unlike Volley, which also uses Expires, Date, ETag and
        // Last-Modified.
        long maxAge = 0;
        String cacheControl = response.headers.get("Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.equals("no-cache") || token.equals("no-store"))
                    return null;
                if (token.startsWith("max-age=")) {
                    try {
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return new Cache.Entry(response.data, response.headers, System.currentTimeMillis() + maxAge * 1000);
    }
}
