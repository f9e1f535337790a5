package ru.pelvaFen.helpers;

import android.content.Context;
import android.os.Build;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * The app's stored settings and screen facts, in the "settings" preferences.
 */
public class SettingsPref {

    private static PrefHelper prefs(Context context) {
        return new PrefHelper(context, "settings");
    }

    public static int getCountStart(Context context) {
        return prefs(context).getInt("count_start", 0);
    }

    public static void setCountStart(Context context, int count) {
        prefs(context).saveInt("count_start", count);
    }

    public static boolean isFirstStart(Context context) {
        return prefs(context).getBoolean("first_start", true);
    }

    public static void setFirstStart(Context context, boolean firstStart) {
        prefs(context).saveBoolean("first_start", firstStart);
    }

    public static boolean isDisabledSplashScreen(Context context) {
        return prefs(context).getBoolean("disabled_splash", false);
    }

    public static void disabledSplashScreen(Context context, boolean disabled) {
        prefs(context).saveBoolean("disabled_splash", disabled);
    }

    public static void setXiaomi(Context context) {
        prefs(context).saveBoolean("xiaomi", "xiaomi".equalsIgnoreCase(Build.MANUFACTURER));
    }

    public static boolean isXiaomi(Context context) {
        return prefs(context).getBoolean("xiaomi", false);
    }

    public static int getRealScreenWidth(Context context) {
        return prefs(context).getInt("real_width", 0);
    }

    public static void setRealScreenWidth(Context context, int width) {
        prefs(context).saveInt("real_width", width);
    }

    public static int getRealScreenHeigth(Context context) {
        return prefs(context).getInt("real_height", 0);
    }

    public static void setRealScreenHeigth(Context context, int height) {
        prefs(context).saveInt("real_height", height);
    }

    public static int getScreenWidth(Context context) {
        return prefs(context).getInt("width", 0);
    }

    public static void setScreenWidth(Context context, int width) {
        prefs(context).saveInt("width", width);
    }

    public static int getScreenHeigth(Context context) {
        return prefs(context).getInt("height", 0);
    }

    public static void setScreenHeigth(Context context, int height) {
        prefs(context).saveInt("height", height);
    }

    public static int getScreenWidthForSearch(Context context) {
        return prefs(context).getInt("search_width", 0);
    }

    public static void setScreenWidthForSearch(Context context, int width) {
        prefs(context).saveInt("search_width", width);
    }

    public static int getScreenHeigthForSearch(Context context) {
        return prefs(context).getInt("search_height", 0);
    }

    public static void setScreenHeigthForSearch(Context context, int height) {
        prefs(context).saveInt("search_height", height);
    }

    /** The developer's page that the server names. */
    public static void saveDeveloperLink(Context context, String link) {
        prefs(context).saveString("developer_link", link);
    }
}
