/*
 * Splits a URL's key=value pairs into a map; each TryParse call rebuilds the map, and GetValue
 * reads it.
 */
package kr.co.CysaZo.Common;

import java.util.HashMap;

/**
 * "scheme://key=value&key=value" 형태의 값을 읽는다. 없는 key 는 "" 를 돌려준다.
 */
public class FensazaProtocal {
    private final HashMap<String, String> values = new HashMap<String, String>();

    public void TryParse(String url) {
        values.clear();
        if (url == null) return;

        int index = url.indexOf("://");
        if (index > -1) url = url.substring(index + 3);
        index = url.indexOf("?");
        if (index > -1) url = url.substring(index + 1);

        for (String pair : url.split("&")) {
            int eq = pair.indexOf("=");
            // Pairs with no "=" or with an empty key (eq 0) are skipped, a value keeps any later
            // "=", and a repeated key keeps its last value; values are not URL-decoded.
            if (eq > 0) values.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
    }

    public String GetValue(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
