package com.daltedex.fit.util;

import java.util.Locale;

/**
 * Locale as the course server expects it: language and country joined by "_", e.g. "en_US".
 */
public class LocaleFormatter {

    public static String format(Locale locale) {
        if (locale == null) {
            return "";
        }
        if (locale.getCountry().isEmpty()) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
