package com.obnovex.cloudplayer.corelibrary.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the app's saved language to contexts and resources.
 */
public class MultiLanguageUtil {

    public static Context attachBaseContext(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(getAppLocale(context));
        return context.createConfigurationContext(config);
    }

    /**
     * Saves language/country when language is not empty, then applies the saved (or system)
     * locale to the context's resources.
     */
    public static void setConfiguration(Context context, String language, String country) {
        if (!TextUtils.isEmpty(language)) {
            MySPUtilsLanguage.getInstance().saveLocale(context, language, country);
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(getAppLocale(context));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static Locale getAppLocale(Context context) {
        MySPUtilsLanguage sp = MySPUtilsLanguage.getInstance();
        return new Locale(sp.getLocaleLanguage(context), sp.getLocaleCountry(context));
    }
}
