package ru.pelvaFen.wallpapers.newapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Re-arms the new-app alarm after a reboot. Enabled by NewAlarmReceiver.setAlarm,
 * disabled by cancelAlarm.
 */
public class NewBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new NewAlarmReceiver().setAlarm(context);
        }
    }
}
