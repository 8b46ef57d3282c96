package com.jaltalio.mobile.android.locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the app's language (the one saved, or the default given) to a context's configuration.
 */
public class LocaleHelper {

	private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

	public static Context onAttach(Context context) {
		return onAttach(context, Locale.getDefault().getLanguage());
	}

	public static Context onAttach(Context context, String defaultLanguage) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String language = preferences.getString(SELECTED_LANGUAGE, defaultLanguage);
		preferences.edit().putString(SELECTED_LANGUAGE, language).apply();

		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(locale);
		return context.createConfigurationContext(configuration);
	}
}
