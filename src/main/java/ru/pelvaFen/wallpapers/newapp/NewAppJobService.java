package ru.pelvaFen.wallpapers.newapp;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Runs the new-app check from API 26 on, scheduled by NewAlarmReceiver.
 * The controller only sends an asynchronous request, so the job is done once it returns.
 */
public class NewAppJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        new NewAppWallController(this).execute();
        // The finish is handled after this method returns, as for work that ends later.
        jobFinished(params, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
