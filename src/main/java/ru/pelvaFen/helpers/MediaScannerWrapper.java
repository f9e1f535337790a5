/*
 * Keeps a context, one path and its mime type. scan() passes the path and mime type to
 * MediaScannerConnection.scanFile as one-element arrays with no completion listener, so the caller
 * is never told when scanning ends.
 */
package ru.pelvaFen.helpers;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Has the media scanner scan one path of a mime type.
 */
public class MediaScannerWrapper {

    private final Context mContext;
    private final String mPath;
    private final String mMimeType;

    public MediaScannerWrapper(Context context, String path, String mimeType) {
        mContext = context;
        mPath = path;
        mMimeType = mimeType;
    }

    public void scan() {
        MediaScannerConnection.scanFile(mContext, new String[]{mPath}, new String[]{mMimeType}, null);
    }
}
