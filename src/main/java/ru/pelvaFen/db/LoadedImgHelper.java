package ru.pelvaFen.db;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.activeandroid.query.Select;

import java.util.List;

import ru.pelvaFen.db.entities.ImgObj;

/**
 * The downloaded pictures: the image rows that have a file path.
 */
public class LoadedImgHelper {

    /** Records a file as a downloaded picture, unless its path is recorded already. */
    public static void checkAndAddFile(DocumentFile file) {
        Uri uri = file.getUri();
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
        for (ImgObj img : load(null)) {
            if (path.equals(img.getPath())) {
                return;
            }
        }
        ImgObj img = new ImgObj();
        img.setPath(path);
        img.save();
    }

    public static List<ImgObj> load(Context context) {
        return new Select().from(ImgObj.class).where("path IS NOT NULL").execute();
    }
}
