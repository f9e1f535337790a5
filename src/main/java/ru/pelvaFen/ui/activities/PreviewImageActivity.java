package ru.pelvaFen.ui.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import ru.pelvaFen.R;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;

/**
 * Shows the picture at the "position" extra, from the file it was saved to, and its likes.
 */
public class PreviewImageActivity extends AppCompatActivity {

    /** The pictures by group and position; a best-picture notification puts its one at 0, 0. */
    public static HashMap<Integer, HashMap<Integer, ImgObj>> mItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        // mItems is gone if the process died since the notification; the intent holds the picture too.
        ImgObj img = mItems != null ? mItems.get(0).get(getIntent().getIntExtra("position", 0))
                : (ImgObj) getIntent().getSerializableExtra("sid");
        for (String dir : new String[]{PathHelper.getBestImageDir(this),
                PathHelper.getBestWeekImageDir(this), PathHelper.getBestMonthImageDir(this)}) {
            File file = new File(dir, img.getSid() + ".jpg");
            if (file.exists()) {
                // decodeStream, as decodeFile fails on the Robolectric host in native graphics mode
                try (FileInputStream in = new FileInputStream(file)) {
                    ((ImageView) findViewById(R.id.img_preview)).setImageBitmap(BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        ((TextView) findViewById(R.id.txt_likes)).setText(getString(R.string.preview_likes, img.getCountLikes()));
    }
}
