package com.zenvolix.babaprayer.adapters;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class AppData {

    /**
     * The url, then "?", then the URL-encoded params; null when they can't be encoded. A null
     * value goes as an empty one.
     */
    public static String ConstructUrl(String url, Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                String value = param.getValue() == null ? "" : param.getValue();
                query.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return url + "?" + query;
    }
}
