package ru.pelvaFen.wallpapers.bestmonth;

import android.content.Context;

import ru.pelvaFen.wallpapers.JobsId;
import ru.pelvaFen.wallpapers.best.BestWallJobService;
import ru.pelvaFen.wallpapers.best.BestWallpaperHelper;

/**
 * The best-picture-of-the-month job. Its controller has no last-id check, so the period of a month
 * keeps one picture from being notified twice.
 */
public class BestMonthWallJobService extends BestWallJobService {

    public static void schedule(Context context) {
        BestWallpaperHelper.schedule(context, JobsId.BEST_MONTH_WALL_JOB_ID, BestMonthWallJobService.class,
                30 * 24 * 60 * 60 * 1000L);
    }

    @Override
    protected void execute() {
        new BestMonthWallController(this).execute();
    }
}
