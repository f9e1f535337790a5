package ru.pelvaFen.wallpapers;

/**
 * The notification channels of the app's background jobs, and the ids of its scheduled jobs.
 */
public class JobsId {

    public static final String BEST_WALL_CHANNEL_ID = "best_wallpaper_of_day";
    public static final String BEST_WEEK_WALL_CHANNEL_ID = "best_wallpaper_of_week";
    public static final String BEST_MONTH_WALL_CHANNEL_ID = "best_wallpaper_of_month";
    public static final String NEW_APP_CHANNEL_ID = "new_app";
    public static final String OLD_APP_CHANNEL_ID = "new_wallpapers";
    public static final String UPDATE_APP_CHANNEL_ID = "update_app";

    public static final int BEST_WALL_JOB_ID = 11;
    public static final int BEST_WEEK_WALL_JOB_ID = 12;
    public static final int BEST_MONTH_WALL_JOB_ID = 13;
}
