/*
 * Asks the server whether another wallpaper app should be promoted and posts a notification that
 * opens its store page. It posts at most once for each advertised package name. execute sends the
 * version code, the package, the type "new", the market and the user id. The request is
 * asynchronous, so the result is handled in the callback. The callback skips this app's own
 * package and names already flagged in preferences, and marks a name before calling
 * sendNotification. Request failures are ignored.
 */
package ru.pelvaFen.wallpapers.newapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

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
import ru.pelvaFen.wallpapers.auto.entities.NeedNew;

public class NewAppWallController {

    /**
     * The value 4 keeps this notification separate from the best-wallpaper ones.
     */
    public static final int NOTIFICATION_ID = 4;
    private final Context context;

    public NewAppWallController(Context context) {
        this.context = context;
    }

    public void execute() {
        // Exceptions such as a failed package lookup while building the parameters are printed,
        // and no request is sent.
        try {
            final PrefHelper prefHelper = new PrefHelper(getBaseContext(), "main");
            final String app = context.getPackageName();

            HashMap<String, Object> params = new HashMap<>();
            // The version code of the installed app is sent so the server can decide what to
            // suggest.
            params.put("ver", FonApplication.getInstance().getPackageManager().
                    getPackageInfo(FonApplication.getInstance().getPackageName(), 0).versionCode);
            params.put("app", app);
            params.put("tip", "new");
            params.put("market", ConfigHelper.getMarket());
            params.put("user", FonApplication.getInstance().getIdentificator());
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(HttpHelper.BASE_URL)
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .build();
            HttpService.NewService restService = restAdapter.create(HttpService.NewService.class);
            // This call returns at once, and the callback runs later, so execute finishes before
            // any notification is posted.
            restService.getNew(params, new Callback<NeedNew>() {
                @Override
                public void success(NeedNew result, Response response) {

                    if (result == null) {
                        return;
                    }

                    // The key is "needNew" plus the name, defaulting to true. It is set to false
                    // before notifying, so the same name never triggers a second notification,
                    // while a different name does.
                    if (result.getName() != null &&
                            !result.getName().equals(app) &&
                            prefHelper.getBoolean("needNew" + result.getName(), true)) {
                        prefHelper.saveBoolean("needNew" + result.getName(), false);
                        sendNotification(
                                getBaseContext().getString(R.string.new_wallpaper_app),
                                result.getName());
                    }
                }

                // A failed request leaves the preference untouched, so a later run can still
                // notify for that name.
                @Override
                public void failure(RetrofitError error) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(String notice, String appName) {
        NotificationManager notificationManager = (NotificationManager)
                getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens the promoted app's store listing, with MainActivity's
        // parent chain added underneath for back navigation.
        Intent openApp = IntentUtils.getIntentForOpenAppInMarket(appName);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getBaseContext());
        // Adds the back stack
        stackBuilder.addParentStack(MainActivity.class);
        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(openApp);
        // Gets a PendingIntent containing the entire back stack
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(122,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = NotificationHelper
                .createNotificationBuilder(getBaseContext(), JobsId.NEW_APP_CHANNEL_ID);

// Set the notification contents
        mBuilder.setSmallIcon(NotificationHelper
                .getNotificationIcon(3))
                .setNumber(1).setAutoCancel(true)
                .setSubText(notice);
        mBuilder.setContentIntent(pendingIntent);
        if (SettingsHelper
                .isSoundNote(getBaseContext()))
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        else mBuilder.setSound(null);
        if (SettingsHelper
                .isVibroNote(getBaseContext()))
            mBuilder.setVibrate(new long[]{0, 500, 1000});
        else mBuilder.setVibrate(null);
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The channel is created before notify, because from Android 8 a post to a channel that
        // does not exist is not shown.
        NotificationHelper.createAndApplyChannel(notificationManager, JobsId.NEW_APP_CHANNEL_ID, JobsId.NEW_APP_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
        // Issue the notification.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private Context getBaseContext() {
        return context;
    }
}
