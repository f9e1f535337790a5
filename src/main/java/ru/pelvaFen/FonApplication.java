package ru.pelvaFen;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Point;

import com.activeandroid.ActiveAndroid;

import java.util.Locale;
import java.util.UUID;

import ru.pelvaFen.helpers.LangHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.Domain;
import ru.pelvaFen.wallpapers.newapp.NewAlarmReceiver;
import ru.pelvaFen.wallpapers.old.OldUsersAlarmReceiver;
import ru.pelvaFen.wallpapers.best.BestWallpaperHelper;
import ru.pelvaFen.wallpapers.bestmonth.BestMonthWallJobService;
import ru.pelvaFen.wallpapers.bestweek.BestWallpaperWeekHelper;

/**
 * Creates what the app needs at start: the database behind ActiveAndroid, so that
 * Cache.getContext() works from the first screen on, the language, and the ad and subscription
 * state that the server and the store last gave.
 */
public class FonApplication extends Application {

    private static FonApplication sInstance;

    public static String sPathFolder;
    public static int AD_SHOW;
    public static int AD_STOP;
    public static int SUBSCRIBED_STATUS;
    public static int mCountSessionApp;
    /** The language of the app's texts and of the server's answers. */
    public static String Lang = "en";
    /** The device's own language. */
    public static String mLangDef;
    public static boolean mNeedRate;
    public static int mReserv;
    /** When the server first answered, in its own clock (seconds). */
    public static long TIME_APP_RUNNING;

    public Domain mDomain = new Domain();

    private Point mDisplaySize;
    private int mResolutionId;

    public static FonApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ActiveAndroid.initialize(this);

        PrefHelper prefHelper = new PrefHelper(this, "main");
        mCountSessionApp = prefHelper.getInt("count_session", 0) + 1;
        prefHelper.saveInt("count_session", mCountSessionApp);
        AD_SHOW = prefHelper.getInt("ad_show", 0);
        AD_STOP = prefHelper.getInt("ad_stop", 0);
        SUBSCRIBED_STATUS = prefHelper.getInt("subscribed", 0);
        TIME_APP_RUNNING = prefHelper.getLong("app_time_running", -1);
        mDomain.fetch(this);

        mLangDef = Locale.getDefault().getLanguage();
        String lang = LangHelper.getLang(this, mLangDef);
        if (!lang.equalsIgnoreCase(mLangDef)) {
            changeLang(lang);
        } else {
            Lang = lang;
        }

        // The daily new-app and returning-user checks; each keeps an alarm already armed.
        new NewAlarmReceiver().setAlarm(this);
        new OldUsersAlarmReceiver().setAlarm(this);

        // The best-picture jobs: day and week as the user chose, month always.
        BestWallpaperHelper bestDay = new BestWallpaperHelper(this);
        if (bestDay.isEnabled(this)) {
            bestDay.start();
        }
        BestWallpaperWeekHelper bestWeek = new BestWallpaperWeekHelper(this);
        if (bestWeek.isEnabled(this)) {
            bestWeek.start();
        }
        BestMonthWallJobService.schedule(this);
    }

    /** Stores the language and applies its locale to the app's resources. */
    public void changeLang(String lang) {
        Lang = lang;
        new PrefHelper(this, "main").saveString("lang", lang);
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /** 0 for the light theme, 1 for the dark one. */
    public int getCurrentThemeId() {
        return new PrefHelper(this, "main").getInt("theme", 0);
    }

    /**
     * A random id made on the first call and kept for the life of the install.
     */
    public String getIdentificator() {
        PrefHelper prefHelper = new PrefHelper(this, "main");
        String id = prefHelper.getString("identificator", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefHelper.saveString("identificator", id);
        }
        return id;
    }

    public void setDisplaySize(Point size) {
        mDisplaySize = size;
    }

    public void setResolutionId(int resolutionId) {
        mResolutionId = resolutionId;
    }
}
