/*
 * Schedules a daily repeating wake-up alarm at a random time between 10:01 and 17:59. When it
 * fires, onReceive passes the work to NewService through a wakeful start or, from Android 8, to
 * NewAppJobService as a JobScheduler job. setAlarm stores the day of the next firing in the "main"
 * preferences and does not re-register before that day begins, so repeated calls on one day keep
 * the earlier time. cancelAlarm clears those preferences and cancels a PendingIntent built the
 * same way. Both methods toggle NewBootReceiver, so the alarm is restored after reboot only while
 * it is active.
 */
package ru.pelvaFen.wallpapers.newapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;

public class NewAlarmReceiver extends WakefulBroadcastReceiver {

    public static final String TAG = "UpdateAlarmReceiver";

    /**
     * This is 86,400,000 ms, which fits in an int, and it serves as the repeat interval.
     */
    public static final int DAY = 1000 * 60 * 60 * 24;

    public static final int REQUEST_ID = 204;
    public static final int MIN_HOUR = 10;
    public static final int MAX_HOUR = 17;
    /**
     * Hours 10 to 17 and minutes 1 to 59 are inclusive, so the earliest time is 10:01:59 and the
     * latest 17:59:59.
     */
    public static final int MIN_MINUTS = 1;
    public static final int MAX_MINUT = 59;

    public static final String PREF_SET_TIME_FIRE_DAY = "set_time_fire_day";
    public static final String PREF_SET_LAST_DAY = "set_last_ver";

    /**
     * These fields live only as long as this receiver instance, which is why cancelAlarm can
     * rebuild the PendingIntent.
     */
    private PendingIntent alarmIntent;
    private AlarmManager alarmMgr;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Before Android 8 the work runs in a service under a wake lock. From Android 8 a job with
        // id 5, zero latency and a 10 ms deadline runs it on any network.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startWakefulService(context, new Intent(context, NewService.class));
        } else {
            ComponentName componentName = new ComponentName(context, NewAppJobService.class);
            JobInfo info = new JobInfo.Builder(5, componentName)
                    .setMinimumLatency(0)
                    .setOverrideDeadline(10)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(info);
        }

    }

    public void setAlarm(Context context) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NewAlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, REQUEST_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Random random = new Random(System.currentTimeMillis());
        // nextInt(8) gives 0 to 7, so the hour is 10 to 17. nextInt(59) gives 0 to 58, so the
        // minute is 1 to 59.
        int hour = random.nextInt(MAX_HOUR - MIN_HOUR + 1) + MIN_HOUR;
        int minuta = random.nextInt(MAX_MINUT - MIN_MINUTS + 1) + MIN_MINUTS;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minuta);
        calendar.set(Calendar.SECOND, 59);

        //check for last set of time
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        PrefHelper prefHelper = new PrefHelper(FonApplication.getInstance(), "main");
        // When nothing is stored, the default is today's date, so the first call schedules at
        // once.
        String lastSetDay = prefHelper.getString(PREF_SET_LAST_DAY, simpleDateFormat.format(System.currentTimeMillis()));

        Calendar lastSetTime = Calendar.getInstance();
        try {
            // A parsed date becomes midnight of that day. An empty value moves the year back to 1,
            // so the check below always passes. If parsing fails, lastSetTime keeps the moment it
            // was created, which is not later than the current time read afterwards.
            if (!TextUtils.isEmpty(lastSetDay))
                lastSetTime.setTimeInMillis(simpleDateFormat.parse(lastSetDay).getTime());
            else {
                lastSetTime.set(Calendar.YEAR, 1);
            }
        } catch (ParseException pex) {
            pex.printStackTrace();
        }

        long offset = System.currentTimeMillis() - calendar.getTimeInMillis();

        // For example, at 18:30 with a random 12:05 the target has already passed, so the first
        // firing moves to 12:05:59 tomorrow.
        if (offset > 0)
            calendar.add(Calendar.DATE, 1);

        // The stored value is the date of the next firing. It only re-registers once that day has
        // begun, which keeps the random time steady across repeated calls.
        if (System.currentTimeMillis() >= lastSetTime.getTimeInMillis()) {
            prefHelper.saveString(PREF_SET_LAST_DAY,
                    simpleDateFormat.format(calendar.getTimeInMillis()));

            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    DAY, alarmIntent);
        }

        // Enable {@code NewBootReceiver} to automatically restart the alarm when the
        // device is rebooted.
        ComponentName receiver = new ComponentName(context, NewBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void cancelAlarm(Context context) {
        PrefHelper prefHelper = new PrefHelper(FonApplication.getInstance(), "main");
        // Clearing the stored day lets the next setAlarm schedule immediately, without waiting for
        // an earlier stored date.
        prefHelper.saveString(PREF_SET_LAST_DAY, null);
        prefHelper.saveString(PREF_SET_TIME_FIRE_DAY, null);
        // If the alarm has been set, cancel it.
        if (alarmMgr != null) {
            alarmMgr.cancel(alarmIntent);
        } else {
            // An identical intent and request code match the PendingIntent made by setAlarm, so a
            // fresh instance can still cancel the alarm.
            alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, NewAlarmReceiver.class);
            alarmIntent = PendingIntent.getBroadcast(context, REQUEST_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.cancel(alarmIntent);
        }

        // Disable {@code NewBootReceiver} so that it doesn't automatically restart the
        // alarm when the device is rebooted.
        ComponentName receiver = new ComponentName(context, NewBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

}
