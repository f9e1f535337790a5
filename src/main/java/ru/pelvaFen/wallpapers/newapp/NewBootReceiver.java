package ru.pelvaFen.wallpapers.newapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Re-arms the new-app alarm after a reboot. Enabled by NewAlarmReceiver.setAlarm,
 * disabled by cancelAlarm.
 */
public class NewBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // The reboot dropped the alarm: clear the stored day so that setAlarm arms it again.
            new PrefHelper(context, "main").saveString(NewAlarmReceiver.PREF_SET_LAST_DAY, null);
            new NewAlarmReceiver().setAlarm(context);
        }
    }
}
