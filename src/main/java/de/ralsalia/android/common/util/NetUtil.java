/*
 * Decodes a URL query string into a map from each key to all of its values in order of appearance;
 * the URL overload only extracts the query and delegates to the string overload.
 */
package de.ralsalia.android.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NetUtil {

    public static Map<String, List<String>> decodeQueryString(URL url) {
        return decodeQueryString(url.getQuery());
    }

    public static Map<String, List<String>> decodeQueryString(String queryString) {
        Map<String, List<String>> result = new HashMap<>();
        // Null or empty input yields an empty, still mutable map rather than null.
        if (queryString == null || queryString.isEmpty()) return result;

        for (String segment : queryString.split("&")) {
            // Skips empty segments, so "a=1&&b=2" gives just a and b.
            if (segment.isEmpty()) continue;
            // split only at the first '=' so that the value keeps any further '='
            String[] parts = segment.split("=", 2);
            String key = parts[0];
            String value = null;
            // A segment without '=' gets a null value ("flag" gives [null]), while "flag=" gives
            // [""]; only values are URL-decoded, never keys.
            if (parts.length > 1 || segment.indexOf('=') != -1) {
                value = "";
                // With the split limit of 2, parts has at most two entries, so "a=b=c" gives key a
                // and value "b=c".
                for (int i = 1; i < parts.length; i++) {
                    value += parts[i];
                }
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
            // Repeated keys collect their values in order, so "a=1&a=2" gives a: [1, 2].
            if (result.containsKey(key)) {
                result.get(key).add(value);
            } else {
                List<String> values = new ArrayList<>(1);
                values.add(value);
                result.put(key, values);
            }
        }

        return result;
    }

}
