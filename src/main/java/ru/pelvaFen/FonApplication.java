package ru.pelvaFen;

import android.app.Application;
import android.graphics.Point;

import com.activeandroid.ActiveAndroid;

import java.util.UUID;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Creates what the app needs at start: the database behind ActiveAndroid, so that
 * Cache.getContext() works from the first screen on.
 */
public class FonApplication extends Application {

    private static FonApplication sInstance;

    private Point mDisplaySize;

    public static FonApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ActiveAndroid.initialize(this);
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
}
