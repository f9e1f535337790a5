/*
 * Fetches the server's best picture of the day with a blocking call. When the feature is enabled
 * and the id differs from the last one shown, it saves the thumbnail into the best-image directory
 * and posts a big-picture notification that opens the preview. Both the Retrofit call and Picasso
 * get() block, so execute must run off the main thread. The last id is saved only after a bitmap
 * is obtained, so a failed download is tried again on the next run. The image reaches
 * PreviewImageActivity through its static mItems field as well as an intent extra.
 */
package ru.pelvaFen.wallpapers.best;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import retrofit.RestAdapter;

import ru.pelvaFen.R;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.NotificationHelper;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.HttpService;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.fragments.ImageGridFragment;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.wallpapers.JobsId;
import ru.pelvaFen.wallpapers.auto.entities.BestImgRes;

public class BestWallController {

    /**
     * A fixed id, so each new best-picture notification replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 2;

    private final Context context;

    public BestWallController(Context context) {
        this.context = context;
    }

    public void execute() {

        BestImgRes mBestWall;

        try {
            RestAdapter mRestAdapter = new RestAdapter.Builder()
                    .setEndpoint(HttpHelper.BASE_URL)
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .build();

            HttpService.BestImageService mService = mRestAdapter.create(HttpService.BestImageService.class);
            // Synchronous request; any exception, from the network or parsing, ends execute
            // silently.
            mBestWall = mService.bestPicture(ConfigHelper.getAppRequest());

        } catch (Exception e) {
            return;
        }

        // Stops when there is no body, no id object, or an empty id string.
        if (mBestWall == null || mBestWall.getId() == null || TextUtils.isEmpty(mBestWall.getId().getId())) return;

        final String bestWallID = mBestWall.getId().getId();

        final BestWallpaperHelper helper = new BestWallpaperHelper(context);
        final boolean wallpaperEnabledInSettings = helper.isEnabled(context);
        // Compares with the last id saved by setLastID, so the same picture is not announced
        // twice.
        final boolean sameAsPrevious = helper.isLastID(context, bestWallID);

        if (!sameAsPrevious && wallpaperEnabledInSettings) {

            String osPath = PathHelper.getBestImageDir(getBaseContext());
            final File dirOut = new File(osPath);

            if (!dirOut.exists()) {
                dirOut.mkdirs();
            }

            ImgObj fon = new ImgObj();
            fon.setId(bestWallID);
            fon.setCountLikes(mBestWall.getId().getLikes());
            fon.setVote(mBestWall.getId().getVote());

            // The file is named after the id, so the same id reuses one path.
            final File fileOut = new File(dirOut, bestWallID + ".jpg");
            fileOut.getParentFile().mkdirs();

            // The bitmap is null only when fetching fails; if the fetch works but writing the file
            // throws, the bitmap is still returned and the notification is still sent.
            Bitmap bm = downloadFile(bestWallID, fileOut);

            if (bm != null) {
                sendNotification(fon, "asd", bm);
                helper.setLastID(context, bestWallID);
            }
        }
    }

    private Bitmap downloadFile(final String sid, File fileOut) {
        final String urlToDownload = String.format("https://images.example/thumb/%s.jpg", sid);
        Bitmap myBitmap = null;
        try {
            myBitmap = Picasso.with(getBaseContext()).load(urlToDownload).get();
            try (FileOutputStream out = new FileOutputStream(fileOut)) {
                // Written as JPEG at quality 100, re-encoding the fetched image.
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myBitmap;
    }

    private void sendNotification(final ImgObj imgObj, final String downloadURL, Bitmap bitmap) {
        ImageGridFragment.isBestWallpaper = true;
        NotificationManager nm = (NotificationManager) getBaseContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent mNotifyIntent = new Intent(getBaseContext(), MainActivity.class);
        mNotifyIntent.putExtra("position", 0);
        mNotifyIntent.putExtra("max", 1);

        // The nested map keys the single image at 0 and 0, matching the extras position 0 and max
        // 1.
        Integer key = 0;
        HashMap<Integer, HashMap<Integer, ImgObj>> newItems = new HashMap<>();
        HashMap<Integer, ImgObj> newItems1 = new HashMap<>();
        newItems1.put(key, imgObj);
        newItems.put(key, newItems1);

        mNotifyIntent.putExtra("sid", imgObj);
        // Overwrites the static mItems, which PreviewImageActivity reads when the notification is
        // opened.
        PreviewImageActivity.mItems = newItems;

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getBaseContext());
        stackBuilder.addParentStack(PreviewImageActivity.class);
        stackBuilder.addNextIntent(mNotifyIntent);
        // Request code 101 with FLAG_UPDATE_CURRENT means later notifications reuse this
        // PendingIntent and replace its extras.
        PendingIntent pending = stackBuilder.getPendingIntent(101,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bmp = BitmapFactory.decodeResource(getBaseContext().getResources(), R.mipmap.ic_launcher);
        final String subText = getBaseContext().getString(R.string.title_best_picture_of_day);
        final NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder(getBaseContext(), JobsId.BEST_WALL_CHANNEL_ID);

        builder.setSmallIcon(NotificationHelper.getNotificationIcon(1))
                .setLargeIcon(bmp)
                .setNumber(1)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap))
                .setSubText(subText);

        builder.setContentIntent(pending);

        if (SettingsHelper.isSoundNote(getBaseContext())) {
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(notificationSound);
        } else {
            builder.setSound(null);
        }

        if (SettingsHelper.isVibroNote(getBaseContext())) {
            // Waits 0 ms, vibrates 500 ms, then pauses 1000 ms.
            long[] pattern = {0, 500, 1000};
            builder.setVibrate(pattern);
        } else {
            builder.setVibrate(null);
        }

        Notification n = builder.build();
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        // Makes sure the channel exists before notify, using the same id as both channel id and
        // name.
        NotificationHelper.createAndApplyChannel(nm, JobsId.BEST_WALL_CHANNEL_ID, JobsId.BEST_WALL_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);

        nm.notify(NOTIFICATION_ID, n);
    }

    /**
     * Returns the context given to the constructor; every system service and resource lookup in
     * this class goes through it.
     */
    private Context getBaseContext() {
        return context;
    }
}
