package com.milera.passport;

public class Base64 {

    /**
     * URL-safe Base64 on one line, padding kept.
     */
    public static String encodeUrl(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
    }
}
