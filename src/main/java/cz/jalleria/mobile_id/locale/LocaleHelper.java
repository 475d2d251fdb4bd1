/*
 * Keeps the app's chosen language in the default SharedPreferences and applies it to a Context.
 * wrapWithSavedLanguage reads the saved code, falling back to the default locale's language, and
 * passes it to updateLocale. updateLocale saves it again and returns a configured Context: on API
 * 24 and above a new configuration context, and below that the same context after its resources
 * were updated in place. getAvailableLanguages turns the name:code entries of the languages string
 * array into LanguageItem objects.
 */
package cz.jalleria.mobile_id.locale;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.locale.model.LanguageItem;

import java.util.ArrayList;
import java.util.Locale;

//**********************************************************************************************************************
/** Pomocná třída pro práci s nastavením jazyka
 */ //**************************************************************************************************************
public class LocaleHelper {
	
	public static Context wrapWithSavedLanguage(Context context) {
		
		// On first run nothing is saved, so the current default language is used, and updateLocale
		// then stores it.
		return updateLocale(context, readLanguagePreference(context, Locale.getDefault().getLanguage()));
		
	}
	
	public static String getSavedLanguage(Context context) {
		
		return readLanguagePreference(context, Locale.getDefault().getLanguage());
		
	}
	
	public static Context updateLocale(Context context, String language) {
		
		// Saved before it is applied, so every call writes the preference, including calls from
		// wrapWithSavedLanguage.
		saveLanguagePreference(context, language);
		
		// Callers must use the returned Context. Only the legacy branch changes the given
		// context's resources, and the API 24 branch returns a different context.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? updateConfigurationApi24(context, language) : updateConfigurationLegacy(context, language);
		
	}
	
	private static String readLanguagePreference(Context context, String defaultValue) {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Same key that saveLanguagePreference writes; the two must stay equal.
		return preferences.getString("Locale.Helper.Selected.Language", defaultValue);
		
	}
	
	private static void saveLanguagePreference(Context context, String locale) {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putString("Locale.Helper.Selected.Language", locale);
		// apply() writes to disk in the background, but the next read in the process already sees
		// the new value.
		editor.apply();
		
	}
	
	@TargetApi(Build.VERSION_CODES.N)
	private static Context updateConfigurationApi24(Context context, String languageToLoad) {
		
		Locale locale = new Locale(languageToLoad);
		// Also changes the process-wide default locale, which getSavedLanguage and
		// wrapWithSavedLanguage use as their fallback.
		Locale.setDefault(locale);
		
		// The changed configuration is passed to createConfigurationContext, which returns a
		// context whose resources use that locale. Layout direction follows the language, so
		// right-to-left languages flip the layout.
		Configuration configuration = context.getResources().getConfiguration();
		configuration.setLocale(locale);
		configuration.setLayoutDirection(locale);
		
		return context.createConfigurationContext(configuration);
		
	}
	
	private static Context updateConfigurationLegacy(Context context, String languageToLoad) {
		
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		
		Resources resources = context.getResources();
		
		Configuration configuration = resources.getConfiguration();
		configuration.setLocale(locale);
		
		// setLayoutDirection exists only from API 17.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		configuration.setLayoutDirection(locale);
		
		// Changes the existing Resources in place, which is why the same context is returned.
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		
		return context;
		
	}
	
	//******************************************************************************************************************
	/** Metoda vrací seznam dostupných jazyků na základě položek pole "languages" (ve tvaru název:kód)
	 * @param context Kontext
	 * @return Seznam dostupných jazyků
	*/ //**************************************************************************************************************
	public static ArrayList<LanguageItem> getAvailableLanguages(Context context) {
		
		ArrayList<LanguageItem> languages = new ArrayList<>();
		String[] items = context.getResources().getStringArray(R.array.languages);
		
		for (String item : items) {
			// For example, an entry "English:en" gives the name English and the code en.
			String[] itemArray = item.split(":");
			
			String name = itemArray[0];
			String code = itemArray[1];
			
			languages.add(new LanguageItem(name, code));
		}
		
		return languages;
	}
	
}
