/*
 * Builds absolute folder paths for the best-picture images and for downloads.
 */
package ru.pelvaFen.helpers;

import android.content.Context;

import java.io.File;

import ru.pelvaFen.utils.ExternalStorage;

/**
 * The app's folders.
 */
public class PathHelper {

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, so the named folder
     * then goes under internal files instead. The folder itself is not created here.
     */
    private static String appDir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, name).getAbsolutePath();
    }

    public static String getBestImageDir(Context context) {
        return appDir(context, "best");
    }

    public static String getBestWeekImageDir(Context context) {
        return appDir(context, "best_week");
    }

    public static String getBestMonthImageDir(Context context) {
        return appDir(context, "best_month");
    }

    /** The download folder of a place: 0 the app's external folder, 1 internal memory, 2 the SD card. */
    public static String getFolderDownload(Context context, int place) {
        // Internal memory is the app's files folder itself, with no subfolder.
        if (place == 1) {
            return context.getFilesDir().getAbsolutePath();
        }
        if (place == 2) {
            // The SD card root from ExternalStorage, plus the app's data folder and "fon", ending
            // in a slash.
            return ExternalStorage.getExternalSDCard().getAbsolutePath() + "/Android/data/ru.pelvaFen/files/fon/";
        }
        // Place 0 and any value other than 1 or 2 end here, in the "fon" folder of the app's
        // external storage.
        return context.getExternalFilesDir("fon").getAbsolutePath();
    }
}
