/*
 * Fetches the month's best picture from the server, saves it as a JPEG and posts a big-picture
 * notification that opens it. execute makes a blocking Retrofit call. Only when the answer carries
 * a non-empty id does it call downloadFile and then, if a bitmap came back, sendNotification.
 * sendNotification also writes two static fields that the UI reads, so the tapped notification can
 * find its image. Picasso's get() must not run on the main thread, so execute has to be called
 * from a background thread.
 */
package ru.pelvaFen.wallpapers.bestmonth;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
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

public class BestMonthWallController {

    public static final String TAG = "BestMonthWallpaper";
    /**
     * The week controller uses the same value, so posting either notification replaces the other
     * if it is still shown.
     */
    public static final int NOTIFICATION_ID = 2;
    private final Context context;

    public BestMonthWallController(Context context) {
        this.context = context;
    }

    public void execute() {
        BestImgRes result = null;
        // Any exception while building the adapter or calling the server is swallowed and leaves
        // result null, so the run ends quietly.
        try {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(HttpHelper.BASE_URL)
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .build();
            HttpService.BestImageService restService = restAdapter.create(HttpService.BestImageService.class);
            result = restService.bestMonthPicture(ConfigHelper.getAppRequest());

        } catch (Exception ignored) {
        }
        // A null body, a null id object or an empty id string stops the run here, with nothing
        // saved or shown.
        if (result != null && result.getId() != null &&
                !TextUtils.isEmpty(result.getId().getId())) {
            String id = result.getId().getId();

            File localDir = new File(PathHelper.getBestMonthImageDir(getBaseContext()));
            if (!localDir.exists()) {
                localDir.mkdirs();
            }

            ImgObj imgObj = new ImgObj();
            imgObj.setId(id);
            imgObj.setCountLikes(result.getId().getLikes());
            imgObj.setVote(result.getId().getVote());

            // The file name is the id plus ".jpg", so a later run for the same picture overwrites
            // the same file.
            File localFile = new File(localDir, result.getId().getId() + ".jpg");
            localFile.getParentFile().mkdirs();
            Bitmap bitmap = downloadFile(result.getId().getId(), localFile);
            // No last-id check is made here, so each successful run posts again, even for the same
            // picture.
            if (bitmap != null) {
                sendNotification(imgObj, "asd", bitmap);
            }

        }
    }

    private Context getBaseContext() {
        return context;
    }

    /**
     * Loads the thumbnail for id synchronously, writes it to localFile as a JPEG at quality 100
     * and returns it. If loading throws IOException the result is null and no notification
     * follows. If only the file write fails, the bitmap that was already loaded is still returned,
     * so the notification can appear without a saved copy.
     */
    private Bitmap downloadFile(final String id, File localFile) {
        Bitmap bitmap = null;
        try {
            bitmap = Picasso.with(getBaseContext())
                    .load(String.format("https://i.wallpaper-host.example/thumb/%s.jpg", id)).get();
            try (FileOutputStream out = new FileOutputStream(localFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();

        }
        return bitmap;
    }

    private void sendNotification(ImgObj imgObj, String message, Bitmap bigPicture) {
        ImageGridFragment.isBestWallpaper = true;
        NotificationManager mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(getBaseContext(), MainActivity.class);
        notificationIntent.putExtra("position", 0);
        notificationIntent.putExtra("max", 1);

        // The preview data maps a page to a map of position to image, here holding the one image
        // under key 0 in both, to match the "position" 0 and "max" 1 extras.
        Integer mPos = 0;
        HashMap<Integer, HashMap<Integer, ImgObj>> mData = new HashMap<>();
        HashMap<Integer, ImgObj> map1 = new HashMap<>();
        map1.put(mPos, imgObj);
        mData.put(mPos, map1);

        notificationIntent.putExtra("sid", imgObj);

        // Replaces whatever the preview screen held, and it is read from this static when the
        // notification is tapped.
        PreviewImageActivity.mItems = mData;

        // The stack holds the declared parent chain of PreviewImageActivity below MainActivity.
        // With request code 101 and FLAG_UPDATE_CURRENT, a newer post refreshes the extras of an
        // existing pending intent with the same code.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getBaseContext());
        // Add the intent, which inflates the back stack
        stackBuilder.addParentStack(PreviewImageActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // Get the PendingIntent containing the entire back stack
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(101,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(getBaseContext().getResources(),
                R.mipmap.ic_launcher);

        NotificationCompat.Builder mBuilder =
                NotificationHelper.createNotificationBuilder(getBaseContext(),
                        JobsId.BEST_MONTH_WALL_CHANNEL_ID);
        mBuilder.setSmallIcon(NotificationHelper.getNotificationIcon(1))
                .setLargeIcon(icon).setNumber(1)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bigPicture))
                .setSubText(getBaseContext().getString(R.string.title_best_picture_of_month));

        mBuilder.setContentIntent(pendingIntent);

        // Sound and vibration follow the user's settings. The pattern waits 0 ms, vibrates for 500
        // ms and then pauses for 1000 ms.
        if (SettingsHelper.isSoundNote(getBaseContext()))
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        else mBuilder.setSound(null);
        if (SettingsHelper.isVibroNote(getBaseContext()))
            mBuilder.setVibrate(new long[]{0, 500, 1000});
        else mBuilder.setVibrate(null);

        Notification notification = mBuilder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The channel is created before notify because from Android 8 a notification posted to a
        // channel that does not exist is not shown.
        NotificationHelper.createAndApplyChannel(mNotificationManager, JobsId.BEST_MONTH_WALL_CHANNEL_ID, JobsId.BEST_MONTH_WALL_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
        // Issue the notification.
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }


}
