package ru.pelvaFen.ui.helpers;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * The user's subscription state: FonApplication.SUBSCRIBED_STATUS, kept in the "main" preferences.
 */
public class SubsHelper {

    /** 1 subscribed, 0 not. */
    public static void setSubscritionPro(int status) {
        FonApplication.SUBSCRIBED_STATUS = status;
        new PrefHelper(FonApplication.getInstance(), "main").saveInt("subscribed", status);
    }
}
