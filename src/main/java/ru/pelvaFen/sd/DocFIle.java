/*
 * An IFile backed by a storage-access tree URI, reached through DocumentFile and the content
 * resolver instead of java.io.File. It creates files for writing, lists the image files in the
 * tree's top folder, and turns the tree id into a readable path.
 */
package ru.pelvaFen.sd;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder given as a storage-access tree URI.
 */
public class DocFIle implements IFile {

    private final Context mContext;
    private final Uri mUri;
    private final DocumentFile mDir;

    public DocFIle(Context context, Uri treeUri) {
        mContext = context;
        mUri = treeUri;
        mDir = DocumentFile.fromTreeUri(context, treeUri);
    }

    @Override
    public boolean isUri() {
        // Always true here, marking a URI folder.
        return true;
    }

    @Override
    public OutputStream createFile(String name) throws IOException {
        // The generic binary mime type lets the provider keep the name as given. A null result,
        // for example when the tree is no longer writable, becomes an IOException.
        DocumentFile file = mDir.createFile("application/octet-stream", name);
        if (file == null) {
            throw new IOException("Can't create " + name);
        }
        return mContext.getContentResolver().openOutputStream(file.getUri());
    }

    /** The image files in the folder. */
    public DocumentFile[] listFilesWithFilter() {
        List<DocumentFile> images = new ArrayList<>();
        // Only the direct children; subfolders are not searched.
        for (DocumentFile file : mDir.listFiles()) {
            // Folders are skipped, and the image test goes by file name alone.
            if (file.isFile() && FHelper.isImage(file.getName())) {
                images.add(file);
            }
        }
        return images.toArray(new DocumentFile[0]);
    }

    /** The folder as a path a user reads, e.g. /storage/emulated/0/Pictures for primary:Pictures. */
    public String getFormattedFullPath() {
        // Example: id "primary:Pictures" gives volume "primary", root the external storage
        // directory, and rest "Pictures". An id such as "1234-ABCD:DCIM/Camera" gives
        // "/storage/1234-ABCD/DCIM/Camera".
        String id = DocumentsContract.getTreeDocumentId(mUri);
        int colon = id.indexOf(':');
        String volume = id.substring(0, colon);
        String root = "primary".equals(volume)
                ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + volume;
        String rest = id.substring(colon + 1);
        // For "primary:", the tree's root itself, rest is empty, so the root is returned with no
        // trailing slash.
        return rest.isEmpty() ? root : root + "/" + rest;
    }
}
