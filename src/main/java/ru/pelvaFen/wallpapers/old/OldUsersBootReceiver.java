package ru.pelvaFen.wallpapers.old;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Re-arms the returning-user alarm after a reboot. Enabled by OldUsersAlarmReceiver.setAlarm,
 * disabled by cancelAlarm.
 */
public class OldUsersBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new OldUsersAlarmReceiver().setAlarm(context);
        }
    }
}
