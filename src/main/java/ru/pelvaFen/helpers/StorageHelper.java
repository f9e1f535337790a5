package ru.pelvaFen.helpers;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.sd.IFile;

/**
 * Free space, folder sizes, and copying and deleting files.
 */
public class StorageHelper {

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes where the app's external folder is. */
    public static long getFreeMemoryExternal(Context context) {
        return new StatFs(context.getExternalFilesDir(null).getPath()).getAvailableBytes();
    }

    /** Free bytes in internal memory. */
    public static long getFreeMemoryInternal(Context context) {
        return new StatFs(context.getFilesDir().getPath()).getAvailableBytes();
    }

    /** The bytes of all files in a folder and its subfolders. */
    public static long dirSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? dirSize(file) : file.length();
            }
        }
        return size;
    }

    /** Copies a folder's files and subfolders into another folder. */
    public static void copyFolder(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            String[] names = from.list();
            if (names != null) {
                for (String name : names) {
                    copyFolder(new File(from, name), new File(to, name));
                }
            }
        } else {
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                copy(in, out);
            }
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Copies the files into a folder, under their own names. */
    public static void copyFilesToDir(DocumentFile[] files, IFile to) throws IOException {
        Context context = FonApplication.getInstance();
        for (DocumentFile file : files) {
            try (InputStream in = context.getContentResolver().openInputStream(file.getUri());
                 OutputStream out = to.createFile(file.getName())) {
                copy(in, out);
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
