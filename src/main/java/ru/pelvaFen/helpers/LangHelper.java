package ru.pelvaFen.helpers;

import android.content.Context;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * The language the user chose for the app, kept in the "main" preferences.
 */
public class LangHelper {

    /** The chosen language, or def when none was chosen. */
    public static String getLang(Context context, String def) {
        return new PrefHelper(context, "main").getString("lang", def);
    }
}
