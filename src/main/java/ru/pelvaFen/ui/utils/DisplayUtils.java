package ru.pelvaFen.ui.utils;

import android.content.Context;

/**
 * Facts about the device's screen.
 */
public class DisplayUtils {

    /** A screen at least 600dp wide on its short side. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
