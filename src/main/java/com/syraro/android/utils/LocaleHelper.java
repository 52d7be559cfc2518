/*
 * Maps a small set of language tags to Locales, persists the user's choice and applies it to a
 * Context. The tag saved by saveLanguage is read back by getSavedLanguage and turned into a Locale
 * by localeFor, which falls back to the system locale for an empty or unknown tag. wrapContext
 * applies that locale, on Android N and later by returning a new configuration context, before
 * that by updating the given context's resources in place. Saving ends by restarting the app so
 * screens are rebuilt in the new language.
 */
package com.syraro.android.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.RequiresApi;

import com.syraro.android.ui.home.FastStartActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleHelper {
    public static final String LANGUAGE_KEY = "language";
    public static final String LANG_EN_US = "en-US";
    public static final String LANG_ZH_CN = "zh-CN";
    public static final String LANG_ZH_TW = "zh-TW";
    public static final String LANG_FR = "fr";
    public static final String LANG_DE = "de";
    public static final String LANG_IT = "it";
    public static final String LANG_JA_JP = "ja-JP";
    public static final String LANG_RU_RU = "ru-RU";
    /**
     * Locale lowercases the language and uppercases the country, so this is ru_RU even though the
     * arguments are written the other way round.
     */
    public static final Locale LOCALE_RU = new Locale("RU","ru","");


    /**
     * fr, de and it map to locales with a country, while en-US maps to Locale.ENGLISH with none; a
     * tag missing here counts as unsupported.
     */
    private static Map<String, Locale> localeMap = new HashMap<String, Locale>(8) {{
        put(LocaleHelper.LANG_EN_US, Locale.ENGLISH);
        put(LocaleHelper.LANG_ZH_CN, Locale.SIMPLIFIED_CHINESE);
        put(LocaleHelper.LANG_ZH_TW, Locale.TRADITIONAL_CHINESE);
        put(LocaleHelper.LANG_FR, Locale.FRANCE);
        put(LocaleHelper.LANG_DE, Locale.GERMANY);
        put(LocaleHelper.LANG_IT, Locale.ITALY);
        put(LocaleHelper.LANG_JA_JP, Locale.JAPAN);
        put(LocaleHelper.LANG_RU_RU, LocaleHelper.LOCALE_RU);

    }};


    /**
     * set user language
     */
    @SuppressWarnings("deprecation")
    private static void applyLocale(Context context, final String newLanguage) {
        Resources resources = context.getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        // Unknown or empty tags resolve to the system locale through localeFor.
        Locale locale = localeFor(newLanguage);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocale(locale);
        }else {
            // Before N the Resources are changed in place, so the context passed in shows the new
            // locale.
            conf.locale = locale;
            resources.updateConfiguration(conf, dm);
        }
    }

    /**
     * apply user language to the context
     */
    public static Context wrapContext(Context context, final String language) {
        // Callers must use the returned context: on N and later it is a new context and the one
        // passed in is left unchanged. A null or empty language gives the system locale on both
        // paths.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createConfigContext(context, language);
        }else{
            applyLocale(context, language);
            return context;
        }
    }

    public static void saveLanguage(Context context, String lang) {

        // Only en-US, zh-CN, zh-TW, ja-JP and ru-RU are copied to the "language_app" key, each as
        // the same tag; for any other value that key keeps its old value. A null lang throws here.
        if (lang.equals(LANG_EN_US)) {
            PrefsUtils.putString("language_app", "en-US");
        } else if (lang.equals(LANG_ZH_CN)) {
            PrefsUtils.putString("language_app", "zh-CN");
        } else if (lang.equals(LANG_ZH_TW)) {
            PrefsUtils.putString("language_app", "zh-TW");
        } else if (lang.equals(LANG_JA_JP)) {
            PrefsUtils.putString("language_app", "ja-JP");
        }else if (lang.equals(LANG_RU_RU)) {
            PrefsUtils.putString("language_app", "ru-RU");
        }


        SharedPreferences preferences = context.getSharedPreferences(LANGUAGE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LANGUAGE_KEY, lang);
        // commit() writes synchronously, so the value is stored before restartApp kills the
        // process; an asynchronous apply() could be lost.
        editor.commit();
        restartApp(context);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createConfigContext(Context context, final String language) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale newLocale = TextUtils.isEmpty(language) ? getSystemLocale() :
                localeFor(language);
        configuration.setLocale(newLocale);

        return context.createConfigurationContext(configuration);
    }

    /**
     * getting saved language
     */
    public static String getSavedLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(LANGUAGE_KEY, Context.MODE_PRIVATE);
        // Returns "" when nothing has been saved, which later resolves to the system locale.
        return preferences.getString(LANGUAGE_KEY, "");
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale localeFor(String language){
        // For example "fr" gives Locale.FRANCE, while "pt" is not a key and gives the system
        // locale.
        if (isSupportedLanguage(language)) {
            return localeMap.get(language);
        } else {
            return getSystemLocale();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static Locale getSystemLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // First entry of the user's preferred locale list.
            return LocaleList.getDefault().get(0);
        } else {
            return Locale.getDefault();
        }
    }

    public static boolean isSupportedLanguage(String language) {
        return localeMap.containsKey(language);
    }

    /**
     * restart app
     */
    public static void restartApp(Context context) {
        Intent intent = new Intent(context, FastStartActivity.class);
        // CLEAR_TASK with NEW_TASK discards the current task so FastStartActivity starts fresh;
        // the process is then killed, so nothing after a call to restartApp runs.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
