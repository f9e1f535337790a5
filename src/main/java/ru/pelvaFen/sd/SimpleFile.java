package ru.pelvaFen.sd;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder given as a plain path.
 */
public class SimpleFile implements IFile {

    private final File mDir;

    public SimpleFile(File dir) {
        mDir = dir;
    }

    @Override
    public boolean isUri() {
        return false;
    }

    @Override
    public OutputStream createFile(String name) throws IOException {
        return new FileOutputStream(new File(mDir, name));
    }

    /** The image files in the folder, or null if it can't be read. */
    public DocumentFile[] listFilesWithFilter() {
        File[] files = mDir.listFiles();
        if (files == null) {
            return null;
        }
        List<DocumentFile> images = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && FHelper.isImage(file.getName())) {
                images.add(DocumentFile.fromFile(file));
            }
        }
        return images.toArray(new DocumentFile[0]);
    }
}
