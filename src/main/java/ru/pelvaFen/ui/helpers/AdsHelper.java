package ru.pelvaFen.ui.helpers;

import android.app.Activity;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Applies the server's ad settings: from which session ads show (adShow) and when they stop (adStop).
 */
public class AdsHelper {

    public static void handleAdsSettings(Activity activity, String adMob, int adShow, int adStop) {
        FonApplication.AD_SHOW = adShow;
        FonApplication.AD_STOP = adStop;
        PrefHelper prefHelper = new PrefHelper(activity, "main");
        prefHelper.saveString("ad_mob", adMob);
        prefHelper.saveInt("ad_show", adShow);
        prefHelper.saveInt("ad_stop", adStop);
    }
}
