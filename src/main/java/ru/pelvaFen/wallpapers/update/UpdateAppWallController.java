/*
 * Asks the server whether a newer build exists and, the first time a given newer version is
 * reported, posts a notification that opens a store page for the package the server names. execute
 * sends the installed versionCode, the package name, the fixed type "up" and the market from
 * ConfigHelper through a Retrofit 1 RestAdapter. The asynchronous callback compares versions and
 * checks the "last_version" integer in the "main" preferences before calling sendNotification. The
 * version is stored before notifying, so each version is announced at most once and a higher one
 * later is announced again.
 */
package ru.pelvaFen.wallpapers.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.NotificationHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.HttpService;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.IntentUtils;
import ru.pelvaFen.wallpapers.JobsId;
import ru.pelvaFen.wallpapers.auto.entities.NeedUpdate;

public class UpdateAppWallController {
    /**
     * Same value as OldUsersAppWallController.NOTIFICATION_ID, so either controller's notification
     * replaces the other's if it is still shown.
     */
    public static final int NOTIFICATION_ID = 4;

    private final Context context;

    public UpdateAppWallController(Context context) {
        this.context = context;
    }

    public void execute() {
        try {
            final PrefHelper prefHelper = new PrefHelper(getBaseContext(), "main");
            final String app = context.getPackageName();
            HashMap<String, Object> params = new HashMap<>();
            // Reads the installed versionCode; if the package lookup throws, the outer catch
            // prints it and no request is sent.
            PackageInfo pinfo = FonApplication.getInstance().getPackageManager().getPackageInfo(FonApplication.getInstance().getPackageName(), 0);
            // Final so that the callback compares against the version current when the request was
            // sent.
            final int ver = pinfo.versionCode;
            params.put("ver", ver);
            params.put("app", app);
            params.put("tip", "up");
            params.put("market", ConfigHelper.getMarket());

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(HttpHelper.BASE_URL)
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .build();
            HttpService.UpdateService service = restAdapter.create(HttpService.UpdateService.class);
            // The callback runs after execute has returned; failure is ignored, and exceptions
            // inside the callback are outside the surrounding try.
            service.getUpdate(params, new Callback<NeedUpdate>() {
                @Override
                public void success(NeedUpdate needUpdate, Response response) {
                    if (needUpdate == null) return;
                    // Without a package name in the answer nothing happens, even when the version
                    // is newer.
                    if (needUpdate.getName() != null) {
                        String appUpdate = app;
                        // In either branch appUpdate ends up equal to the server's name, so the
                        // store page can be for a package other than this one.
                        if (!needUpdate.getName().equals(app)) {
                            appUpdate = needUpdate.getName();
                        }

                        // Example: installed 10, server 12 and stored -1 saves 12 and notifies; a
                        // later answer of 12 returns below; 13 notifies again. A server version at
                        // or below the installed one does nothing and leaves the stored value
                        // alone.
                        if (ver < needUpdate.getVer()) {
                            // notify only once per new version
                            if (needUpdate.getVer() == prefHelper.getInt("last_version", -1)) {
                                return;
                            } else {
                                // Saved before the notification is built, so if building it
                                // throws, the version still counts as announced.
                                prefHelper.saveInt("last_version", needUpdate.getVer());
                                sendNotification(getBaseContext().getString(R.string.please_update_the_application), appUpdate);
                            }
                        }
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

    private void sendNotification(String msg, String appUpdate) {
        NotificationManager mNotificationManager = (NotificationManager) getBaseContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The store intent is placed on top of MainActivity's declared parent activities, so the
        // pending intent starts them as one stack with the store page in front.
        Intent intentAlert = IntentUtils.getIntentForOpenAppInMarket(appUpdate);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getBaseContext());
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intentAlert);

        // Request code 122 is also used by OldUsersAppWallController.
        PendingIntent alertPending = stackBuilder.getPendingIntent(
                122, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                NotificationHelper.createNotificationBuilder(getBaseContext(), JobsId.UPDATE_APP_CHANNEL_ID);
        mBuilder.setSmallIcon(NotificationHelper.getNotificationIcon(2))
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
        // Sets auto-cancel on the built notification too, so tapping it removes it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // On Android O and later a notification posted to a channel that does not exist is not
        // shown, so the channel is set up before notify.
        NotificationHelper.createAndApplyChannel(mNotificationManager,
                JobsId.UPDATE_APP_CHANNEL_ID,
                JobsId.UPDATE_APP_CHANNEL_ID,
                NotificationManager.IMPORTANCE_DEFAULT);
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    private Context getBaseContext() {
        return context;
    }
}
