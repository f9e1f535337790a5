package ru.pelvaFen.wallpapers.best;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.wallpapers.JobsId;

/**
 * The best-picture-of-the-day notifications: on until the user turns them off, the id of the last
 * picture notified, and the periodic job that runs BestWallController.
 */
public class BestWallpaperHelper {

    protected static final long HOUR = 60 * 60 * 1000L;

    private final Context mContext;
    private final String mKey;
    private final int mJobId;
    private final Class<? extends JobService> mService;
    private final long mPeriod;

    public BestWallpaperHelper(Context context) {
        this(context, "best_day", JobsId.BEST_WALL_JOB_ID, BestWallJobService.class, 6 * HOUR);
    }

    protected BestWallpaperHelper(Context context, String key, int jobId,
                                  Class<? extends JobService> service, long period) {
        mContext = context.getApplicationContext();
        mKey = key;
        mJobId = jobId;
        mService = service;
        mPeriod = period;
    }

    private static PrefHelper prefs(Context context) {
        return new PrefHelper(context, "best_wallpaper");
    }

    /** True until the user has chosen, then the user's choice. */
    public boolean isEnabled(Context context) {
        PrefHelper prefs = prefs(context);
        return !prefs.getBoolean(mKey + "_changed_by_user", false) || prefs.getBoolean(mKey + "_enabled", true);
    }

    public void enabled(Context context, boolean enabled) {
        prefs(context).saveBoolean(mKey + "_enabled", enabled);
    }

    public void setChangedByUser(Context context, boolean changed) {
        prefs(context).saveBoolean(mKey + "_changed_by_user", changed);
    }

    public boolean isLastID(Context context, String id) {
        return id.equals(prefs(context).getString(mKey + "_last_id", null));
    }

    public void setLastID(Context context, String id) {
        prefs(context).saveString(mKey + "_last_id", id);
    }

    public void start() {
        schedule(mContext, mJobId, mService, mPeriod);
    }

    public void cancel() {
        ((JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(mJobId);
    }

    /**
     * Schedules a periodic job that needs the network and outlives a reboot. A job already pending
     * is kept, so that starting the app again does not put its next run off.
     */
    public static void schedule(Context context, int jobId, Class<? extends JobService> service, long period) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() == jobId) {
                return;
            }
        }
        scheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(context, service))
                .setPeriodic(period)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build());
    }
}
