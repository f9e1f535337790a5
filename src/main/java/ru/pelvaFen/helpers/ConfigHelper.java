package ru.pelvaFen.helpers;

import android.content.Context;

import com.test.a7fon.BuildConfig;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * The app's configuration: the app names that the server's menu answer sets, and the flags that
 * choose which menu rows and settings this build shows, kept in the "config" preferences.
 */
public class ConfigHelper {

    private static PrefHelper prefs() {
        return new PrefHelper(FonApplication.getInstance(), "config");
    }

    /** The app name sent to the server; this app's package until the server names another. */
    public static String getAppRequest() {
        Context context = FonApplication.getInstance();
        return prefs().getString("app_request", context.getPackageName());
    }

    public static void setAppRequest(String app) {
        if (app != null) {
            prefs().saveString("app_request", app);
        }
    }

    public static void setNewAppRequest(String app) {
        prefs().saveString("new_app_request", app);
    }

    /** The package of the paid PRO app, or null when the server names none. */
    public static String getPro() {
        return prefs().getString("pro", null);
    }

    public static void setPro(String pro) {
        prefs().saveString("pro", pro);
    }

    /** The store this build is published in: the first part of its application id. */
    public static String getMarket() {
        return BuildConfig.APPLICATION_ID.substring(0, BuildConfig.APPLICATION_ID.indexOf('.'));
    }

    public static boolean isProVersion() {
        return prefs().getBoolean("pro_version", false);
    }

    public static boolean isShowSubscribe() {
        return prefs().getBoolean("show_subscribe", true);
    }

    public static boolean isShowPRO() {
        return getPro() != null;
    }

    public static boolean isEnableSettingsMenu() {
        return prefs().getBoolean("settings_menu", true);
    }

    public static boolean isShowPremiumItemMenu() {
        return prefs().getBoolean("premium_item_menu", true);
    }

    public static boolean isShowAutoChange() {
        return prefs().getBoolean("auto_change", true);
    }

    public static boolean isEnableBestDayWallpaper() {
        return prefs().getBoolean("best_day", true);
    }

    public static boolean isEnableBestWeekWallpaper() {
        return prefs().getBoolean("best_week", true);
    }
}
