/*
 * Runs BestWeekWallController on the background thread that BestWallJobService.onStartJob starts.
 */
package ru.pelvaFen.wallpapers.bestweek;

import ru.pelvaFen.wallpapers.best.BestWallJobService;

/**
 * The best-picture-of-the-week job.
 */
public class BestWeekWallJobService extends BestWallJobService {

    @Override
    protected void execute() {
        new BestWeekWallController(this).execute();
    }
}
