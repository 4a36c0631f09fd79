/*
 * Switches the app's resource locale among a fixed set of language codes and saves the choice
 * under "lang" in the private preferences file "data". init must run first, because it stores the
 * Resources and context that setLanguage and the preference helpers read; it then reapplies any
 * saved code. setLanguage updates the shared Resources configuration in place, so resources loaded
 * afterwards come from the new locale.
 */
package com.games.util.locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleUtil {

	private static Resources resources;
	private static Context appContext;

	private static String getSavedLanguage() {
		// Before init there is no context to open the preferences with, so no saved code is
		// reported.
		if (appContext == null) {
			return null;
		}
		SharedPreferences sp = appContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		String lang = sp.getString("lang", null);
		return lang;
	}

	public static void init(Context context) {
		resources = context.getResources();
		appContext = context;
		String lang = getSavedLanguage();
		if (lang != null) {
			setLanguage(lang);
		}
	}

	public static void setLanguage(String language) {
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();

		String lang = "";
		Locale locale = null;
		// The code that gets saved is the one passed in, not a locale tag. "vi", "id" and
		// "default" all load English resources yet are stored as given, so init restores the same
		// code later.
		switch (language) {
			case "default":
				locale = Locale.ENGLISH;
				lang = "default";
				break;
			case "zh-cn":
				locale = Locale.SIMPLIFIED_CHINESE;
				lang = "zh-cn";
				break;
			case "zh-hk":
				locale = Locale.TRADITIONAL_CHINESE;
				lang = "zh-hk";
				break;
			case "vi":
				locale = Locale.ENGLISH;
				lang = "vi";
				break;
			case "th":
				locale = new Locale("th", "TH");
				appContext.createConfigurationContext(configuration);
				lang = "th";
				break;
			case "en":
				locale = Locale.ENGLISH;
				lang = "en";
				break;
			case "de":
				locale = new Locale("de","DE");
				lang = "de";
				break;
			case "id":
				locale = Locale.ENGLISH;
				lang = "id";
				break;
		}

		configuration.setLayoutDirection(locale);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			configuration.setLocale(locale);
		} else {
			configuration.locale = locale;
		}
		resources.updateConfiguration(configuration, dm);

		// 保存配置
		saveLanguage(lang);
	}

	private static void saveLanguage(String lang) {
		if (appContext == null) {
			return;
		}
		SharedPreferences.Editor editor = appContext.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
		editor.putString("lang", lang);
		editor.apply();
	}
}
