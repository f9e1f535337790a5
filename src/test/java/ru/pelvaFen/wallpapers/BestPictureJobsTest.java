/*
 * Runs the day, week and month best-picture jobs as JobScheduler would, and checks what they post.
 * Each job takes the top wallpaper from the stub server, whose images StubPicasso serves. It saves
 * the image as <id>.jpg in its own folder, posts one big-picture notification on its channel and
 * records the id, so the same picture is not posted twice. A failed image download records nothing
 * and is retried on the next run. A disabled job or a stopped server posts nothing. Tapping the
 * day notification leads through MainActivity to the picture preview.
 */
package ru.pelvaFen.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import ru.pelvaFen.R;
import ru.pelvaFen.StubServerRule;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.stubserver.StubPicasso;
import ru.pelvaFen.stubserver.StubServer;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.wallpapers.best.BestWallpaperHelper;
import ru.pelvaFen.wallpapers.bestweek.BestWallpaperWeekHelper;

@RunWith(RobolectricTestRunner.class)
public class BestPictureJobsTest {

    /**
     * With the long literal, 30 * 24 * HOUR = 2,592,000,000 ms stays a long; the same product in
     * int arithmetic would pass 2,147,483,647 and overflow.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    private final JobScheduler scheduler = app.getSystemService(JobScheduler.class);

    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        // Points image loading at the stub server, so bitmaps and saved files come from its
        // fixtures.
        StubPicasso.install(app, stub.server);
    }

    /** Runs the job the app scheduled, as JobScheduler would, and returns what is posted then. */
    private List<Notification> runJob(int id, long period) throws Exception {
        JobInfo job = scheduler.getPendingJob(id);
        // Checks that the app scheduled the job with the expected period before running it.
        assertEquals(period, job.getIntervalMillis());
        // Cleared so the returned list holds only what this run posts.
        nm.cancelAll();
        // The service class comes from the JobInfo, so the test runs whatever service the app
        // registered for that id.
        JobService service = (JobService) Robolectric.buildService(Class.forName(job.getService().getClassName())
                .asSubclass(Service.class)).create().get();
        // An empty parcel is enough to build a JobParameters. onStartJob must return true, meaning
        // the work goes on in the background until jobFinished, which the next line waits for.
        assertTrue(service.onStartJob(JobParameters.CREATOR.createFromParcel(Parcel.obtain())));
        StubServerRule.idleUntil(500, () -> shadowOf(service).getIsJobFinished());
        return shadowOf(nm).getAllNotifications();
    }

    private void assertPosted(List<Notification> posted, String channel, int subText, String dir, String id) {
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(channel, n.getChannelId());
        assertEquals(app.getString(subText), n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
        // The big picture must be attached, and the image must also be saved as a non-empty file
        // named after the wallpaper id.
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertTrue(new File(dir, id + ".jpg").length() > 0);
    }

    @Test
    public void dayJobNotifiesTheBestPictureAndItsTapShowsIt() throws Exception {
        List<Notification> posted = runJob(JobsId.BEST_WALL_JOB_ID, 6 * HOUR);
        assertPosted(posted, JobsId.BEST_WALL_CHANNEL_ID, R.string.title_best_picture_of_day,
                PathHelper.getBestImageDir(app), "1001");
        // The posted id is stored as the last one, which is what stops a repeat.
        assertTrue(new BestWallpaperHelper(app).isLastID(app, "1001"));

        Intent[] stack = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        // The last intent in the saved stack opens MainActivity, and MainActivity must in turn
        // start PreviewImageActivity.
        Robolectric.buildActivity(MainActivity.class, stack[stack.length - 1]).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), next.getComponent().getClassName());
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, next).setup().get();
        ImageView image = preview.findViewById(R.id.img_preview);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals("Likes: 340", ((TextView) preview.findViewById(R.id.txt_likes)).getText().toString());
    }

    @Test
    public void weekJobNotifiesTheBestPictureOfTheWeek() throws Exception {
        assertPosted(runJob(JobsId.BEST_WEEK_WALL_JOB_ID, 24 * HOUR), JobsId.BEST_WEEK_WALL_CHANNEL_ID,
                R.string.title_best_picture_of_week, PathHelper.getBestWeekImageDir(app), "1004");
        assertTrue(new BestWallpaperWeekHelper(app).isLastID(app, "1004"));
    }

    @Test
    public void monthJobNotifiesTheBestPictureOfTheMonth() throws Exception {
        assertPosted(runJob(JobsId.BEST_MONTH_WALL_JOB_ID, 30 * 24 * HOUR), JobsId.BEST_MONTH_WALL_CHANNEL_ID,
                R.string.title_best_picture_of_month, PathHelper.getBestMonthImageDir(app), "1006");
    }

    @Test
    public void aPictureIsNotifiedOnceAndAFailedDownloadIsRetried() throws Exception {
        assertEquals(1, runJob(JobsId.BEST_WALL_JOB_ID, 6 * HOUR).size());
        // A second run with the same top picture posts nothing.
        assertTrue(runJob(JobsId.BEST_WALL_JOB_ID, 6 * HOUR).isEmpty());

        stub.server.addWallpaper("2001", "nature", 1000, 0.1);
        // A server that is started and then stopped gives an address where every image download
        // fails.
        StubServer down = StubServer.start();
        down.stop();
        StubPicasso.install(app, down);
        assertTrue(runJob(JobsId.BEST_WALL_JOB_ID, 6 * HOUR).isEmpty());
        // The failed download leaves 2001 unrecorded, so the next run with working images posts
        // it.
        assertFalse(new BestWallpaperHelper(app).isLastID(app, "2001"));
        StubPicasso.install(app, stub.server);
        assertPosted(runJob(JobsId.BEST_WALL_JOB_ID, 6 * HOUR), JobsId.BEST_WALL_CHANNEL_ID,
                R.string.title_best_picture_of_day, PathHelper.getBestImageDir(app), "2001");
    }

    @Test
    public void nothingIsPostedWhenDisabledOrWithTheServerDown() throws Exception {
        BestWallpaperWeekHelper week = new BestWallpaperWeekHelper(app);
        week.enabled(app, false);
        week.setChangedByUser(app, true);
        assertTrue(runJob(JobsId.BEST_WEEK_WALL_JOB_ID, 24 * HOUR).isEmpty());
        // cancel must also remove the pending job from the scheduler.
        week.cancel();
        assertNull(scheduler.getPendingJob(JobsId.BEST_WEEK_WALL_JOB_ID));

        stub.server.stop();
        // With the server stopped the month job finds no picture and posts nothing.
        assertTrue(runJob(JobsId.BEST_MONTH_WALL_JOB_ID, 30 * 24 * HOUR).isEmpty());
    }
}
