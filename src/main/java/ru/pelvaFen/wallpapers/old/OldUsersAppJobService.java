package ru.pelvaFen.wallpapers.old;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Runs the returning-user check from API 26 on, scheduled by OldUsersAlarmReceiver.
 * The controller only sends an asynchronous request, so the job is done once it returns.
 */
public class OldUsersAppJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        new OldUsersAppWallController(this).execute();
        // The finish is handled after this method returns, as for work that ends later.
        jobFinished(params, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
