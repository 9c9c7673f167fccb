package com.bratevia.util;

import android.content.Context;
import android.content.res.Configuration;

import com.bratevia.datalayer.Persistent;

import java.util.Locale;

/**
 * Applies the language saved in Persistent (an index of languagesCodes) to a context.
 */
public class LocaleManager {

    /**
     * Updates the context's resources to the saved language and returns a context configured for
     * it, to be attached as a base context.
     */
    public static Context setLocale(Context context) {
        Locale locale = new Locale(Persistent.getCurrentLanguageCode(context));
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
