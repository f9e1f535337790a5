package ru.pelvaFen.utils;

import android.os.Environment;

import java.io.File;

import ru.pelvaFen.FonApplication;

/**
 * The removable SD card, if the device has one.
 */
public class ExternalStorage {

    public static boolean isExternalSDCard() {
        return getExternalSDCard() != null;
    }

    /** The SD card's root folder, or null. */
    public static File getExternalSDCard() {
        for (File dir : FonApplication.getInstance().getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                String path = dir.getAbsolutePath();
                return new File(path.substring(0, path.indexOf("/Android/data")));
            }
        }
        return null;
    }
}
