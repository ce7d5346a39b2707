/*
 * Turns paths into full request URLs: a relative path gets the base host put in front, and a map
 * of parameters is URL-encoded and appended to any URL as a query string.
 */
package com.melvilia.game.utils.http;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

public class HttpUrl {

    /**
     * Not final, so callers can point every relative request at another base.
     */
    public static String HOST = "http://wap.gamebox.example/";
    public static final String GET_WX_ACCESS_TOKEN_URL = "";


    public static String getUrlWithHost(String url) {
        return getUrlWithHost(HOST, url);
    }

    public static String getUrlWithHost(String host, String url) {
        if (TextUtils.isEmpty(url)) {
            return host;
        }
        if (url.contains("://")) {
            return url;
        }
        return host + url;
    }

    /**
     * url must not be null. Example: "a" with {k=v} becomes "a?k=v&", and the trailing "&" is then
     * cut to give "a?k=v"; "a" with no usable params becomes "a?" and then loses the "?". Empty
     * keys and null values are skipped.
     */
    public static String getUrlWithMap(String url, Map<String, String> params) {
        StringBuilder urlBuilder = new StringBuilder(url);

        if (!url.contains("?")) {
            urlBuilder.append("?");
        } else if (!url.endsWith("&")) {
            urlBuilder.append("&");
        }
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (!TextUtils.isEmpty(key) && value != null) {
                    urlBuilder.append(Uri.encode(key));
                    urlBuilder.append("=");
                    urlBuilder.append(Uri.encode(value));
                    urlBuilder.append("&");
                }
            }
        }
        if (urlBuilder.charAt(urlBuilder.length() - 1) == '&') {
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        }
        if (urlBuilder.charAt(urlBuilder.length() - 1) == '?') {
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        }
        return urlBuilder.toString();
    }
}
