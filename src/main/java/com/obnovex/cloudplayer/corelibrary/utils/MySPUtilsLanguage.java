/*
 * Keeps the user's chosen language and country in the private preferences file tk_language,
 * through one shared instance. Each key is read on its own and falls back to the device's first
 * system locale, so with nothing saved on an en-US device the getters return "en" and "US".
 */
package com.obnovex.cloudplayer.corelibrary.utils;

import android.content.Context;
import android.content.res.Resources;

import com.obnovex.cloudplayer.corelibrary.TKBaseApplication;

import java.util.Locale;

/**
 * The language chosen for the app. Until one is saved, the system locale's values are returned.
 */
public class MySPUtilsLanguage {

    private static final String FILE = "tk_language";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";
    private static final MySPUtilsLanguage instance = new MySPUtilsLanguage();

    public static MySPUtilsLanguage getInstance() {
        return instance;
    }

    /**
     * Needs TKBaseApplication.myApplication to be set, since it is the context used here and in
     * getLocaleCountry().
     */
    public String getLocaleLanguage() {
        return getLocaleLanguage(TKBaseApplication.myApplication);
    }

    public String getLocaleCountry() {
        return getLocaleCountry(TKBaseApplication.myApplication);
    }

    public void saveLocale(Context context, String language, String country) {
        // A null country is stored as an empty string, so once a locale is saved the country no
        // longer falls back to the system one. apply() writes in the background, but later reads
        // in this process already see the new values.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, language)
                .putString(KEY_COUNTRY, country == null ? "" : country)
                .apply();
    }

    String getLocaleLanguage(Context context) {
        return get(context, KEY_LANGUAGE, systemLocale().getLanguage());
    }

    String getLocaleCountry(Context context) {
        return get(context, KEY_COUNTRY, systemLocale().getCountry());
    }

    private String get(Context context, String key, String def) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, def);
    }

    private static Locale systemLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }
}
