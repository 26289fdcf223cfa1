/*
 * Sets the resource locale to Chinese when WorkApp reports China and to English otherwise.
 * setLanguage does this only on API 24 and above, returning a context built from the updated
 * configuration; on older versions it returns the given context unchanged.
 */
package com.cm.sjy.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.cm.sjy.base.WorkApp;

import java.util.Locale;

/**
 * 根据语言切换
 */
public class LanguageUtils {

    public Context setLanguage(Context c, String language) {
        Context context = c;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setDefaultLanguage(context);
            Configuration configuration = context.getResources().getConfiguration();
            context = context.createConfigurationContext(configuration);
        }
        return context;
    }

    public static void setDefaultLanguage(Context context) {
        // The two locales can differ: the JVM default comes from LocalDataProvider's language
        // code, while the resources only ever get Chinese or English.
        Locale.setDefault(new Locale(LocalDataProvider.getInstance().getLanguageCode()));
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        if (WorkApp.getInstance().isChina()) {
            config.locale = Locale.CHINESE;
        } else {
            config.locale = Locale.ENGLISH;
        }
        context.getResources().updateConfiguration(config, metrics);
    }

}
