package ru.pelvaFen.helpers;

import android.content.Context;

import java.io.File;

/**
 * The app's folders.
 */
public class PathHelper {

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
}
