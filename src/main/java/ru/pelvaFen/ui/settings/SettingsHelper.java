/*
 * Reads and writes the user's settings one key at a time in the "settings" preferences. Each
 * getter names its own default, which holds until the matching save method has written that key; a
 * getter and its setter agree only through the shared key string.
 */
package ru.pelvaFen.ui.settings;

import android.content.Context;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * The user's display and notification settings, in the "settings" preferences.
 */
public class SettingsHelper {

    /**
     * A new PrefHelper is made for every call; nothing is held in this class between calls.
     */
    private static PrefHelper prefs(Context context) {
        return new PrefHelper(context, "settings");
    }

    /** 0 off, 1 favorites sync on. */
    public static int getSyncFavMode(Context context) {
        // Gives 0, sync off, until a mode is saved.
        return prefs(context).getInt("sync_fav_mode", 0);
    }

    public static void saveSyncFavMode(Context context, int mode) {
        prefs(context).saveInt("sync_fav_mode", mode);
    }

    public static boolean isSoundNote(Context context) {
        // Sound and vibration default to on; the scrollbar, view_rate and save_file keys do too.
        return prefs(context).getBoolean("sound_note", true);
    }

    public static void saveSoundNote(Context context, boolean on) {
        prefs(context).saveBoolean("sound_note", on);
    }

    public static boolean isVibroNote(Context context) {
        return prefs(context).getBoolean("vibro_note", true);
    }

    public static void saveVibroNote(Context context, boolean on) {
        prefs(context).saveBoolean("vibro_note", on);
    }

    public static boolean isShowScrollBar(Context context) {
        return prefs(context).getBoolean("scrollbar", true);
    }

    /**
     * Writes the same "scrollbar" key that isShowScrollBar reads, despite the different spelling.
     */
    public static void setShowScrollbar(Context context, boolean show) {
        prefs(context).saveBoolean("scrollbar", show);
    }

    public static boolean isShakeMode(Context context) {
        // Shake, simplified and h_rate modes default to off.
        return prefs(context).getBoolean("shake_mode", false);
    }

    public static void saveShakeMode(Context context, boolean on) {
        prefs(context).saveBoolean("shake_mode", on);
    }

    public static boolean isSimplifiedMode(Context context) {
        return prefs(context).getBoolean("simplified_mode", false);
    }

    public static void saveSimplifiedMode(Context context, boolean on) {
        prefs(context).saveBoolean("simplified_mode", on);
    }

    public static boolean isViewRate(Context context) {
        return prefs(context).getBoolean("view_rate", true);
    }

    public static void saveViewRate(Context context, boolean on) {
        prefs(context).saveBoolean("view_rate", on);
    }

    public static boolean isHRate(Context context) {
        return prefs(context).getBoolean("h_rate", false);
    }

    public static void saveHRate(Context context, boolean on) {
        prefs(context).saveBoolean("h_rate", on);
    }

    public static boolean isSaveFile(Context context) {
        return prefs(context).getBoolean("save_file", true);
    }

    public static void saveSaveFile(Context context, boolean on) {
        prefs(context).saveBoolean("save_file", on);
    }

    /** The slideshow interval in seconds. */
    public static int getSlideShowTimer(Context context) {
        // Three seconds until a value is saved; the seconds given to the setter are stored without
        // any range check.
        return prefs(context).getInt("slideshow_timer", 3);
    }

    public static void setSlideShowTimer(Context context, int seconds) {
        prefs(context).saveInt("slideshow_timer", seconds);
    }
}
