/*
 * Classifies the user's primary locale as mainland simplified Chinese, traditional Chinese or
 * English. Each check takes the first entry of the system locale list on Android 7.0 and later,
 * and the default locale otherwise. From Lollipop on it tests the locale's language tag; on older
 * versions it tests language and country.
 */
package com.selnelia.histor.utils;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class RegionUtil {

    private RegionUtil() {

    }

    public static boolean isChineseMainLand() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        boolean isChineseMainLand = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These are substring tests on the tag: "zh-Hans-SG" counts as mainland here because
            // it contains "zh-Hans", and "zh-CN" matches directly.
            if (locale.toLanguageTag().contains("zh-Hans") ||
                    locale.toLanguageTag().contains("zh-CHS") ||
                    locale.toLanguageTag().contains("zh-CN")
            ) {
                isChineseMainLand = true;
            }
        } else {
            if (locale.getLanguage().equals("zh") &&
                    locale.getCountry().equals("CN")) {
                isChineseMainLand = true;
            }
        }

        return isChineseMainLand;
    }

    public static boolean isTraditionalChinese() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        boolean isTraditionalChinese = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (locale.toLanguageTag().contains("zh-Hant") ||
                    locale.toLanguageTag().contains("zh-CHT") ||
                    locale.toLanguageTag().contains("zh-TW")
            ) {
                isTraditionalChinese = true;
            }
        } else {
            // Before Lollipop only language and country are checked, so Hong Kong, Macau and
            // Taiwan mark traditional Chinese.
            if (locale.getLanguage().equals("zh") &&
                    (locale.getCountry().equals("HK") ||
                            locale.getCountry().equals("MO") ||
                            locale.getCountry().equals("TW"))) {
                isTraditionalChinese = true;
            }
        }

        return isTraditionalChinese;
    }


    public static boolean isEnglishEnvironment() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // Locale.ENGLISH.toString() is "en", so only the language is compared, and en-US and en-GB
        // both return true.
        if (locale.getLanguage().equals(Locale.ENGLISH.toString())) {
            return true;
        } else {
            return false;
        }
    }



}
