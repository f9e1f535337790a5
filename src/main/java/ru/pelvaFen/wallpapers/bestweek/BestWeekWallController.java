/*
 * Fetches the week's best picture, saves it as a JPEG and posts a big-picture notification, but
 * only when the feature is enabled and the id differs from the last one shown. execute runs a
 * blocking Retrofit call and checks the id. It then asks BestWallpaperWeekHelper whether to
 * proceed, downloads the image and notifies. It records the id as shown only after the
 * notification is posted. sendNotification fills static fields read by the image grid and the
 * preview screen, so tapping the notification opens this picture. Because Picasso's get() blocks,
 * execute must run off the main thread.
 */
package ru.pelvaFen.wallpapers.bestweek;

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

public class BestWeekWallController {

    public static final String TAG = "BestWallpaper";
    /**
     * This shares the value 2 with the month controller, so one of these notifications replaces
     * the other while both are on screen.
     */
    public static final int NOTIFICATION_ID = 2;
    private final Context context;

    public BestWeekWallController(Context context) {
        this.context = context;
    }

    public void execute() {
        BestImgRes result = null;
        // Any network or parsing exception is dropped and leaves result null, which ends the run
        // at the next check.
        try {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(HttpHelper.BASE_URL)
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .build();
            HttpService.BestImageService restService = restAdapter.create(HttpService.BestImageService.class);
            result = restService.bestWeekPicture(ConfigHelper.getAppRequest());

        } catch (Exception ignored) {
        }
        // An absent body, an absent id object or an empty id string means there is nothing to show
        // this run.
        if (result != null && result.getId() != null &&
                !TextUtils.isEmpty(result.getId().getId())) {
            String id = result.getId().getId();

            BestWallpaperWeekHelper bestWallpaperHelper = new BestWallpaperWeekHelper(context);
            boolean isSet = bestWallpaperHelper.isEnabled(context);
            // Both conditions must hold: the id must differ from the stored last id and the
            // feature must be enabled. For example, if the stored id equals the id just received,
            // nothing is downloaded or shown.
            if (!bestWallpaperHelper.isLastID(context, id) && isSet) {
                File localDir = new File(PathHelper.getBestWeekImageDir(getBaseContext()));
                if (!localDir.exists()) {
                    localDir.mkdirs();
                }

                ImgObj imgObj = new ImgObj();
                imgObj.setId(id);
                imgObj.setCountLikes(result.getId().getLikes());
                imgObj.setVote(result.getId().getVote());

                // The picture is saved as the id plus ".jpg" in the week folder, so repeating an
                // id reuses the same file.
                File localFile = new File(localDir, id + ".jpg");
                localFile.getParentFile().mkdirs();
                Bitmap bitmap = downloadFile(id, localFile);
                // The id is stored only after a bitmap has been obtained and the notification
                // posted. A failed download leaves the old id, so the next run tries again.
                if (bitmap != null) {
                    sendNotification(imgObj, "asd", bitmap);
                    bestWallpaperHelper.setLastID(context, id);
                }

            }
        }
    }

    private Context getBaseContext() {
        return context;
    }

    /**
     * Loads the thumbnail for id with Picasso, writes it to localFile as a JPEG at quality 100 and
     * returns it. An IOException from loading yields null. An IOException from writing still
     * returns the loaded bitmap.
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
        // This static flag is set for the image grid before the notification is built.
        ImageGridFragment.isBestWallpaper = true;
        NotificationManager mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(getBaseContext(), MainActivity.class);
        notificationIntent.putExtra("position", 0);
        notificationIntent.putExtra("max", 1);

        // A single-entry nested map (page 0, position 0) is handed to the preview screen, matching
        // the position 0 and max 1 extras.
        Integer mPos = 0;
        HashMap<Integer, HashMap<Integer, ImgObj>> mData = new HashMap<>();
        HashMap<Integer, ImgObj> map1 = new HashMap<>();
        map1.put(mPos, imgObj);
        mData.put(mPos, map1);

        notificationIntent.putExtra("sid", imgObj);

        // This overwrites the preview screen's static item map, which must still hold this picture
        // when the notification is tapped.
        PreviewImageActivity.mItems = mData;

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
                        JobsId.BEST_WEEK_WALL_CHANNEL_ID);
        mBuilder.setSmallIcon(NotificationHelper.getNotificationIcon(1))
                .setLargeIcon(icon).setNumber(1)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bigPicture))
                .setSubText(getBaseContext().getString(R.string.title_best_picture_of_week));

        mBuilder.setContentIntent(pendingIntent);

        // Sound and vibration follow the user's settings. The explicit nulls turn each one off.
        if (SettingsHelper.isSoundNote(getBaseContext()))
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        else mBuilder.setSound(null);
        if (SettingsHelper.isVibroNote(getBaseContext()))
            mBuilder.setVibrate(new long[]{0, 500, 1000});
        else mBuilder.setVibrate(null);

        Notification notification = mBuilder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // From Android 8 the channel must exist before notify, or the notification is not shown.
        NotificationHelper.createAndApplyChannel(mNotificationManager, JobsId.BEST_WEEK_WALL_CHANNEL_ID, JobsId.BEST_WEEK_WALL_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
        // Issue the notification.
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }


}
