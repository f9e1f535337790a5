package ru.pelvaFen.helpers;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Whether the user has rated the app.
 */
public class RateAppHelper {

    /** The server asks for a rating again: forget an earlier one. */
    public static void setWasntRate() {
        new PrefHelper(FonApplication.getInstance(), "main").saveBoolean("was_rate", false);
    }
}
