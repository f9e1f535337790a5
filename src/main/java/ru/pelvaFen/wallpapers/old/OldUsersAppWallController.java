/*
 * Asks the server once per day whether the "old" flag is set for this install and, if it is, posts
 * a notification that opens MainActivity. execute sends the package name, the fixed type "old" and
 * the app's identifier through a Retrofit 1 RestAdapter and handles the answer on an asynchronous
 * callback. The day of the last notification is kept under "oldUsersDate" in the "main"
 * preferences. It is written only when the server answers yes, so a no, a null body or a failure
 * leaves later calls on the same day free to ask again.
 */
package ru.pelvaFen.wallpapers.old;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.NotificationHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.HttpService;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.wallpapers.JobsId;
import ru.pelvaFen.wallpapers.auto.entities.NeedOld;

public class OldUsersAppWallController {
    /**
     * Same value as UpdateAppWallController.NOTIFICATION_ID, so a notification from either
     * replaces one the other still shows.
     */
    public static final int NOTIFICATION_ID = 4;
    private final Context context;

    public OldUsersAppWallController(Context context) {
        this.context = context;
    }

    /**
     * The date used both for the check and for the later save is taken when execute starts.
     */
    public void execute() {
        try {
            final Date date = new Date();
            final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            final PrefHelper prefHelper = new PrefHelper(getBaseContext(), "main");
            // The default "0-0-0" never equals a dd-MM-yyyy date, so the first run always goes on
            // to the request.
            String oldDay = prefHelper.getString("oldUsersDate", "0-0-0");
            final String nowDate = sdf.format(date);
            // already notified today
            if (oldDay.equals(nowDate)) {
                return;
            }
            final String app = context.getPackageName();

            HashMap<String, Object> params = new HashMap<>();
            params.put("app", app);
            params.put("tip", "old");
            params.put("user", FonApplication.getInstance().getIdentificator());

            // Full log level logs each request and response, including its parameters.
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(HttpHelper.BASE_URL)
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .build();
            HttpService.OldService service = restAdapter.create(HttpService.OldService.class);
            // The callback runs after execute has returned, so exceptions thrown inside it are not
            // caught by the surrounding try.
            service.getOld(params, new Callback<NeedOld>() {
                @Override
                public void success(NeedOld needOld, Response response) {
                    if (needOld == null) return;
                    if (needOld.getOld()) {
                        // Saves the request's date, not the time of the reply, so a reply arriving
                        // after midnight still marks the earlier day.
                        prefHelper.saveString("oldUsersDate", sdf.format(date));
                        sendNotification(getBaseContext().getString(R.string.new_wallpapers_in_application));
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts MainActivity's declared parent activities under MainActivity, so Back from the opened
     * screen leads to those parents.
     */
    private void sendNotification(String msg) {
        NotificationManager mNotificationManager = (NotificationManager) getBaseContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intentAlert = new Intent(getBaseContext(), MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getBaseContext());
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intentAlert);

        // Request code 122 is also used by UpdateAppWallController.
        PendingIntent alertPending = stackBuilder.getPendingIntent(
                122, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                NotificationHelper.createNotificationBuilder(getBaseContext(), JobsId.OLD_APP_CHANNEL_ID);
        mBuilder.setSmallIcon(NotificationHelper.getNotificationIcon(1))
                .setNumber(1)
                .setAutoCancel(true)
                .setSubText(msg);

        mBuilder.setContentIntent(alertPending);
        if (SettingsHelper.isSoundNote(getBaseContext())) {
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(notificationSound);
        } else {
            mBuilder.setSound(null);
        }

        if (SettingsHelper.isVibroNote(getBaseContext())) {
            // Pattern: start at once, vibrate 500 ms, then pause 1000 ms.
            mBuilder.setVibrate(new long[]{0, 500, 1000});
        } else {
            mBuilder.setVibrate(null);
        }

        Notification notification = mBuilder.build();
        // Sets auto-cancel on the built notification as well, so tapping it removes it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // On Android O and later a notification posted to a channel that does not exist is not
        // shown, so the channel is set up before notify.
        NotificationHelper.createAndApplyChannel(mNotificationManager,
                JobsId.OLD_APP_CHANNEL_ID,
                JobsId.OLD_APP_CHANNEL_ID,
                NotificationManager.IMPORTANCE_DEFAULT);
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    private Context getBaseContext() {
        return context;
    }
}
