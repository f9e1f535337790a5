/*
 * Covers the daily alarms that advertise the new app and call back old users. The new-app alarm
 * schedules job 5, whose NewAppJobService posts a note linking to the new app's store page. A
 * second run for the same name posts nothing. Both alarms are already scheduled when a test body
 * runs, each daily at an hour inside its own window. Cancelling them also disables the matching
 * boot receivers, and a boot re-arms both. notes and tapped are shared with the other notification
 * tests.
 */
package ru.pelvaFen.wallpapers.newapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import ru.pelvaFen.StubServerRule;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.wallpapers.old.OldUsersAlarmReceiver;
import ru.pelvaFen.wallpapers.old.OldUsersBootReceiver;

@RunWith(RobolectricTestRunner.class)
public class NewAlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final StubServerRule stub = new StubServerRule();

    /** Waits for the server's answer; returns the notifications then shown. */
    public static List<Notification> notes(Application app, boolean expectOne) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE);
        // When a note is expected the wait is longer. When none is expected the condition never
        // holds and the short wait always runs to its end, so it is kept small.
        StubServerRule.idleUntil(expectOne ? 250 : 40, () -> !shadowOf(nm).getAllNotifications().isEmpty());
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Cleared so the next call sees only notes posted after this one.
        nm.cancelAll();
        return all;
    }

    public static String tapped(Notification n) {
        // The data of the note's tap intent, here a store link.
        return shadowOf(n.contentIntent).getSavedIntent().getDataString();
    }

    @Test
    public void alarmRunsTheJobThatPostsTheNewAppNoteOncePerName() throws Exception {
        new NewAlarmReceiver().onReceive(app, new Intent(app, NewAlarmReceiver.class));
        JobInfo job = shadowOf((JobScheduler) app.getSystemService(app.JOB_SCHEDULER_SERVICE))
                .getPendingJob(5);
        assertEquals(NewAppJobService.class.getName(), job.getService().getClassName());
        NewAppJobService service = Robolectric.buildService(NewAppJobService.class).create().get();
        // Built by hand from the pending job's id and extras, so the service gets what the
        // scheduler would pass.
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        // The job must have finished by the time onStartJob returns.
        assertTrue(shadowOf(service).getIsJobFinished());
        List<Notification> shown = notes(app, true);
        assertEquals(1, shown.size());
        assertEquals("Try our new wallpaper app", shown.get(0).extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals("market://details?id=ru.pelvaFen.pro", tapped(shown.get(0)));

        // Running the controller again for the same app name must not repeat the note.
        new NewAppWallController(app).execute();
        assertEquals(0, notes(app, false).size());
    }

    @Test
    public void startArmsBothAlarmsInTheirHoursAndCancelDisarms() {
        AlarmManager am = (AlarmManager) app.getSystemService(app.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        // Nothing in this test arms them: the two alarms are already scheduled when the body
        // starts.
        assertEquals(2, alarms.size());
        Calendar at = Calendar.getInstance();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // The component of the alarm's intent tells the new-app alarm from the old-users one.
            boolean isNew = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    .equals(NewAlarmReceiver.class.getName());
            at.setTimeInMillis(alarm.triggerAtTime);
            int hour = at.get(Calendar.HOUR_OF_DAY);
            // New-app alarms fall between 10 and 17 o'clock, old-users alarms between 15 and 17,
            // and both must lie in the future.
            assertTrue(hour <= 17 && hour >= (isNew ? 10 : 15));
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        }
        assertBootReceivers(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

        new NewAlarmReceiver().cancelAlarm(app);
        new OldUsersAlarmReceiver().cancelAlarm(app);
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        // Disarming also disables both boot receivers, so a reboot does not re-arm the alarms.
        assertBootReceivers(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    @Test
    public void rebootOnTheArmingDayArmsBothAlarmsAgain() {
        AlarmManager am = (AlarmManager) app.getSystemService(app.ALARM_SERVICE);
        // As after a start once today's random hours have passed: both alarms fire tomorrow.
        String tomorrow = new SimpleDateFormat("yyyy/MM/dd").format(System.currentTimeMillis() + NewAlarmReceiver.DAY);
        PrefHelper prefs = new PrefHelper(app, "main");
        prefs.saveString(NewAlarmReceiver.PREF_SET_LAST_DAY, tomorrow);
        prefs.saveString(OldUsersAlarmReceiver.PREF_SET_LAST_DAY, tomorrow);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // Removing the alarms first ensures that the two counted below were set by the boot
            // receivers.
            am.cancel(alarm.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.getMainLooper()).idle();
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
    }

    private void assertBootReceivers(int state) {
        PackageManager pm = app.getPackageManager();
        assertEquals(state, pm.getComponentEnabledSetting(new ComponentName(app, NewBootReceiver.class)));
        assertEquals(state, pm.getComponentEnabledSetting(new ComponentName(app, OldUsersBootReceiver.class)));
    }
}
