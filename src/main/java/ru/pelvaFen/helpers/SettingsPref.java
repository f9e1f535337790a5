/*
 * Typed getters and setters over the "settings" preferences, one key per setting. Each call opens
 * the file through PrefHelper, so a value a setter saves is what the next getter reads. A getter
 * returns its default until the matching setter has run.
 */
package ru.pelvaFen.helpers;

import android.content.Context;
import android.os.Build;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * The app's stored settings and screen facts, in the "settings" preferences.
 */
public class SettingsPref {

    /**
     * A new wrapper each call; every method names the same "settings" file.
     */
    private static PrefHelper prefs(Context context) {
        return new PrefHelper(context, "settings");
    }

    /**
     * 0 until setCountStart stores a count; this class never increments it.
     */
    public static int getCountStart(Context context) {
        return prefs(context).getInt("count_start", 0);
    }

    public static void setCountStart(Context context, int count) {
        prefs(context).saveInt("count_start", count);
    }

    /**
     * true until setFirstStart(context, false) is stored.
     */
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

    /**
     * Stores true only when Build.MANUFACTURER equals "xiaomi" in any letter case. isXiaomi reads
     * false until this has run once.
     */
    public static void setXiaomi(Context context) {
        prefs(context).saveBoolean("xiaomi", "xiaomi".equalsIgnoreCase(Build.MANUFACTURER));
    }

    public static boolean isXiaomi(Context context) {
        return prefs(context).getBoolean("xiaomi", false);
    }

    /**
     * 0 means no width was stored yet, so callers must not divide by it unchecked.
     */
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

    /**
     * Kept under "width"/"height", separate from the "real_" keys and the search keys; setting one
     * pair leaves the others unchanged.
     */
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

    /**
     * The size used for search, stored apart from the screen size and also 0 until set.
     */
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
        // A null link removes the key, as SharedPreferences treats a null string.
        prefs(context).saveString("developer_link", link);
    }

    /** Whether downloaded pictures show in the gallery (no .nomedia in their folder). */
    public static boolean isAddToGallery(Context context) {
        // true by default, so pictures go to the gallery until the user turns it off.
        return prefs(context).getBoolean("add_to_gallery", true);
    }

    public static void setAddToGallery(Context context, boolean add) {
        prefs(context).saveBoolean("add_to_gallery", add);
    }

    /** Whether the download button sits on the left. */
    public static boolean isBtnDownloadingPosition(Context context) {
        return prefs(context).getBoolean("btn_download_left", false);
    }

    public static void setBtnDownloadingPosition(Context context, boolean left) {
        prefs(context).saveBoolean("btn_download_left", left);
    }

    /** The position in set_wall_list. */
    public static int getSetWallType(Context context) {
        // Default 0 selects the first entry of that list.
        return prefs(context).getInt("set_wall_type", 0);
    }

    public static void setSetWallType(Context context, int type) {
        prefs(context).saveInt("set_wall_type", type);
    }

    /** The position in set_format_preview. */
    public static int getSetFormatPreviewType(Context context) {
        return prefs(context).getInt("format_preview", 0);
    }

    public static void setSetFormatPreviewType(Context context, int type) {
        prefs(context).saveInt("format_preview", type);
    }

    /** Where downloads go: 0 the app's external folder, 1 internal memory, 2 the SD card. */
    public static int placeDownload(Context context) {
        // 0 until the user picks a place; PathHelper.getFolderDownload maps the value to a folder.
        return prefs(context).getInt("place_download", 0);
    }

    public static void savePlaceDownload(Context context, int place) {
        prefs(context).saveInt("place_download", place);
    }

    /** The folder the user chose for downloads (a path or a tree URI), or null. */
    public static String getCustomPathFolder(Context context) {
        // null or empty makes PathUtils fall back to the folder of placeDownload.
        return prefs(context).getString("custom_path", null);
    }

    /**
     * Passing null clears the chosen folder.
     */
    public static void setCustomPathFolder(Context context, String path) {
        prefs(context).saveString("custom_path", path);
    }
}
