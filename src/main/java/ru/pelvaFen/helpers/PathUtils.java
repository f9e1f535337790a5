package ru.pelvaFen.helpers;

import android.content.Context;
import android.text.TextUtils;

import ru.pelvaFen.FonApplication;

/**
 * The download folder in use.
 */
public class PathUtils {

    /** The folder the user chose, else the folder of the chosen place. */
    public static String getDownloadedPath() {
        Context context = FonApplication.getInstance();
        String custom = SettingsPref.getCustomPathFolder(context);
        if (!TextUtils.isEmpty(custom)) {
            return custom;
        }
        return PathHelper.getFolderDownload(context, SettingsPref.placeDownload(context));
    }
}
