package ru.pelvaFen.wallpapers.newapp;

import android.app.IntentService;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Runs the new-app check below API 26, started by NewAlarmReceiver as a wakeful service.
 */
public class NewService extends IntentService {

    public NewService() {
        super("NewService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new NewAppWallController(this).execute();
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
