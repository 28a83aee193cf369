package fensaza.library;

import android.os.Bundle;

/**
 * Reads intent extras whatever type the sender put them as: the value is converted to the type
 * of the default. A null bundle, a missing key or a value that does not convert gives the default.
 */
public class BundleUtility {

    public static String getValue(Bundle bundle, String key, String def) {
        Object value = get(bundle, key);
        return value == null ? def : String.valueOf(value);
    }

    public static int getValue(Bundle bundle, String key, int def) {
        Object value = get(bundle, key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /**
     * A String counts as true for "true" or "Y" and as false for "false" or "N", in any case.
     */
    public static boolean getValue(Bundle bundle, String key, boolean def) {
        Object value = get(bundle, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value != null) {
            String text = value.toString().trim();
            if ("true".equalsIgnoreCase(text) || "Y".equalsIgnoreCase(text)) return true;
            if ("false".equalsIgnoreCase(text) || "N".equalsIgnoreCase(text)) return false;
        }
        return def;
    }

    @SuppressWarnings("deprecation")
    private static Object get(Bundle bundle, String key) {
        return bundle == null ? null : bundle.get(key);
    }
}
