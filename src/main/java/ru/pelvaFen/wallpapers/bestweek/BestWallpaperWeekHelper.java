package ru.pelvaFen.wallpapers.bestweek;

import android.content.Context;

import ru.pelvaFen.wallpapers.JobsId;
import ru.pelvaFen.wallpapers.best.BestWallpaperHelper;

/**
 * The best-picture-of-the-week notifications: as the day's, with a daily job that runs
 * BestWeekWallController.
 */
public class BestWallpaperWeekHelper extends BestWallpaperHelper {

    public BestWallpaperWeekHelper(Context context) {
        super(context, "best_week", JobsId.BEST_WEEK_WALL_JOB_ID, BestWeekWallJobService.class, 24 * HOUR);
    }
}
