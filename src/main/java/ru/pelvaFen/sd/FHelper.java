package ru.pelvaFen.sd;

import android.net.Uri;

import java.io.File;
import java.util.Locale;

import ru.pelvaFen.FonApplication;

/**
 * Reads a stored folder: a content:// tree URI or a plain path.
 */
public class FHelper {

    public static IFile parse(String path) {
        if (path.startsWith("content://")) {
            return new DocFIle(FonApplication.getInstance(), Uri.parse(path));
        }
        return new SimpleFile(new File(path));
    }

    static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".webp");
    }
}
