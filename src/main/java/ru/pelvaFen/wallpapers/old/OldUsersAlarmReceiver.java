/*
 * Keeps a once-a-day wake-up broadcast scheduled at a random afternoon time and turns each firing
 * into background work. setAlarm picks the time, registers a repeating RTC_WAKEUP alarm aimed at
 * this receiver, records the day of the next firing in the "main" preferences and enables
 * OldUsersBootReceiver. cancelAlarm clears those preferences, cancels an equal PendingIntent and
 * disables the boot receiver. When the alarm fires, onReceive starts OldUsersService under a wake
 * lock before Android O, and schedules OldUsersAppJobService as a job from O on. The two fields
 * are set by setAlarm or cancelAlarm and reused by cancelAlarm on the same instance.
 */
package ru.pelvaFen.wallpapers.old;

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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;

public class OldUsersAlarmReceiver extends WakefulBroadcastReceiver {
    public static final String TAG = "OldAlarmReceiver";
    /**
     * Holds the yyyy/MM/dd date of the day the alarm was last registered for; setAlarm reads it to
     * decide whether to register again.
     */
    public static final String PREF_SET_LAST_DAY = "set_last_old";
    public static final String PREF_SET_TIME_FIRE_DAY = "set_time_fire_day";
    /**
     * Request code of the alarm PendingIntent; setAlarm and cancelAlarm must build it with the
     * same code and target so that cancel matches the registered alarm.
     */
    public static final int REQUEST_ID = 204;
    /**
     * One day in milliseconds, 86,400,000, which fits in an int and is passed as the repeat
     * interval.
     */
    public static final int DAY = 1000 * 60 * 60 * 24;
    /**
     * Bounds of the random fire time: hours 15 to 17 inclusive, minutes 1 to 59.
     */
    public static final int MAX_HOUR = 17;
    public static final int MIN_HOUR = 15;
    public static final int MIN_MINUTS = 1;
    public static final int MAX_MINUT = 59;
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Below Android O, startWakefulService holds a wake lock while OldUsersService is started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent service = new Intent(context, OldUsersService.class);
            startWakefulService(context, service);
        } else {
            ComponentName componentName = new ComponentName(context, OldUsersAppJobService.class);
            // Job id 5 is fixed, so a second schedule call replaces a pending job with that id
            // instead of adding one.
            JobInfo.Builder builder = new JobInfo.Builder(5, componentName);
            builder.setMinimumLatency(0);
            // The 10 ms override deadline lets the job run almost at once, even before the network
            // requirement below is met.
            builder.setOverrideDeadline(10);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        }
    }

    public void setAlarm(Context context) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, OldUsersAlarmReceiver.class);

        // Registering an alarm with an equal PendingIntent replaces the earlier alarm, so repeated
        // calls keep a single daily alarm.
        alarmIntent = PendingIntent.getBroadcast(context,
                REQUEST_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Random random = new Random(System.currentTimeMillis());
        // hour in [MIN_HOUR, MAX_HOUR]
        int hour_day = random.nextInt(MAX_HOUR - MIN_HOUR + 1) + MIN_HOUR;
        // nextInt(59) returns 0 to 58, so adding 1 gives minutes 1 to 59; a draw of 58 gives
        // minute 59.
        int minuts_day = random.nextInt(MAX_MINUT) + MIN_MINUTS;

        Calendar calendar_fire = Calendar.getInstance();
        calendar_fire.setTimeInMillis(System.currentTimeMillis());
        calendar_fire.set(Calendar.HOUR_OF_DAY, hour_day);
        calendar_fire.set(Calendar.MINUTE, minuts_day);
        // With today's date this gives, for example, 16:42:59 today; the milliseconds stay as they
        // were at getInstance.
        calendar_fire.set(Calendar.SECOND, 59);

        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        PrefHelper prefHelper = new PrefHelper(FonApplication.getInstance(), "main");
        // Defaults to today's date when nothing is stored, so a first call compares against
        // today's midnight and goes on to register.
        String lastSetDay = prefHelper.getString(PREF_SET_LAST_DAY,
                sdf.format(System.currentTimeMillis()));

        Calendar calendar_last = Calendar.getInstance();
        try {
            // An empty or null value moves the last day to year 1, so the check below passes; a
            // string that fails to parse leaves calendar_last at the moment it was created, which
            // also lets the check pass.
            if (!TextUtils.isEmpty(lastSetDay)) {
                // A parsed date is midnight at the start of that day.
                calendar_last.setTimeInMillis(sdf.parse(lastSetDay).getTime());
            } else {
                calendar_last.set(Calendar.YEAR, 1);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long time = System.currentTimeMillis() - calendar_fire.getTimeInMillis();
        // fire time already passed today, move to tomorrow
        if (time > 0) {
            // Example: 15:20:59 picked at 16:00 becomes 15:20:59 tomorrow.
            calendar_fire.add(Calendar.DATE, 1);
        }

        // Registers only once the stored day has begun: if the alarm was last set for tomorrow,
        // now is before tomorrow's midnight, nothing is registered and the time already in place
        // is kept.
        if (System.currentTimeMillis() >= calendar_last.getTimeInMillis()) {
            // Stores the day of the next firing, not today, which is what makes the check above
            // skip repeated calls until that day.
            prefHelper.saveString(PREF_SET_LAST_DAY, sdf.format(calendar_fire.getTimeInMillis()));
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar_fire.getTimeInMillis(),
                    DAY, alarmIntent);
        }

        // The boot receiver is enabled even when registration was skipped.
        ComponentName receiver = new ComponentName(context, OldUsersBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Clears both stored values first, so the old day no longer blocks the next setAlarm.
     */
    public void cancelAlarm(Context context) {
        PrefHelper prefHelper = new PrefHelper(FonApplication.getInstance(), "main");
        prefHelper.saveString(PREF_SET_LAST_DAY, null);
        prefHelper.saveString(PREF_SET_TIME_FIRE_DAY, null);
        // The fields are set only if this instance ran setAlarm or cancelAlarm before; otherwise
        // an equal PendingIntent is rebuilt from the same request code and target.
        if (alarmMgr != null) {
            alarmMgr.cancel(alarmIntent);
        } else {
            alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, OldUsersAlarmReceiver.class);
            alarmIntent = PendingIntent.getBroadcast(context,
                    REQUEST_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmMgr.cancel(alarmIntent);
        }

        ComponentName receiver = new ComponentName(context, OldUsersBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
