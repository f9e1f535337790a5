package ru.pelvaFen.helpers;

import android.content.Intent;

import androidx.documentfile.provider.DocumentFile;

import ru.pelvaFen.FonApplication;

/**
 * Asks the media scanner to add a file to the gallery.
 */
public class GalleryScan {

    public static void scan(DocumentFile file) {
        FonApplication.getInstance().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, file.getUri()));
    }
}
