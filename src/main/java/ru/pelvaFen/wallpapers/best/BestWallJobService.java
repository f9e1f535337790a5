package ru.pelvaFen.wallpapers.best;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * The best-picture-of-the-day job: runs the controller off the main thread, as its blocking calls
 * need.
 */
public class BestWallJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute();
                jobFinished(params, false);
            }
        }).start();
        return true;
    }

    /** The job's work, on a background thread. */
    protected void execute() {
        new BestWallController(this).execute();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
