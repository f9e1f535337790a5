package ru.pelvaFen.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import ru.pelvaFen.R;

/**
 * Builders, icons and channels of the app's notifications.
 */
public class NotificationHelper {

    public static NotificationCompat.Builder createNotificationBuilder(Context context, String channelId) {
        return new NotificationCompat.Builder(context, channelId);
    }

    /** 1 a picture, 2 an update, 3 another app. */
    public static int getNotificationIcon(int type) {
        if (type == 2) {
            return R.drawable.ic_notification_update;
        } else if (type == 3) {
            return R.drawable.ic_notification_app;
        }
        return R.drawable.ic_notification_picture;
    }

    /** Creates the channel on Android O and later; earlier versions have none. */
    public static void createAndApplyChannel(NotificationManager nm, String id, String name, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(id, name, importance));
        }
    }
}
