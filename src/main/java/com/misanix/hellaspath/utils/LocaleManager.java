package com.misanix.hellaspath.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.util.Locale;

/**
 * Applies the language chosen for the app (Application.applyLanguage, kept by
 * AppCompatDelegate's application locales) to a context. With no language chosen, "auto", the
 * context keeps the system language.
 */
public class LocaleManager {

    /**
     * Updates the context's resources in place and returns a context made for the same
     * configuration, for attachBaseContext.
     */
    public static Context setLocale(Context context) {
        LocaleListCompat appLocales = AppCompatDelegate.getApplicationLocales();
        if ( appLocales.isEmpty() )
            return context;

        Locale locale = appLocales.get(0);
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());

        return context.createConfigurationContext(config);
    }

    public static Locale getLocale(Context context) {
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
    }
}
