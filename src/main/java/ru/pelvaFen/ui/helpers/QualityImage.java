package ru.pelvaFen.ui.helpers;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * The quality of the preview pictures, kept in the "main" preferences.
 */
public class QualityImage {

    /** The position in the preview quality list; 0 the lowest. */
    public static int getQualityPreview() {
        return new PrefHelper(FonApplication.getInstance(), "main").getInt("quality_preview", 0);
    }
}
