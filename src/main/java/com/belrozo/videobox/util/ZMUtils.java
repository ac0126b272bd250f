/*
 * Turns an ISO country code into a display name in the default locale.
 */
package com.belrozo.videobox.util;

import java.util.Locale;

public class ZMUtils {
    /**
     * The country's name in the user's language, or the code itself when it names no country.
     */
    public static String getCountryName(String countryCode) {
        // A null code gives an empty string instead of an exception.
        if (countryCode == null) {
            return "";
        }
        String name = new Locale("", countryCode).getDisplayCountry();
        return name.isEmpty() ? countryCode : name;
    }
}
