package ru.pelvaFen.wallpapers.old;

import android.app.IntentService;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Runs the returning-user check below API 26, started by OldUsersAlarmReceiver as a wakeful service.
 */
public class OldUsersService extends IntentService {

    public OldUsersService() {
        super("OldUsersService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new OldUsersAppWallController(this).execute();
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
