/*
 * Runs at app start to measure the full display, record the start count and screen sizes in
 * preferences, and tag crash reports with the package name and user identifier before routing
 * onward. On a first start it overwrites all four stored size values and opens DeviceActivity. On
 * later starts it either goes straight to MainActivity or first shows the splash image for one
 * second. proceed opens MainActivity and finishes this activity, and any failure while loading the
 * splash layout or image falls through to it.
 */
package ru.pelvaFen.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.activeandroid.Cache;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.SettingsPref;

public class SplashActivty extends Activity {

    /**
     * XOR flips each flag rather than setting it, so one call hides the navigation bar in sticky
     * immersive mode only if both flags were clear. A second call would show the bar again;
     * onCreate calls it once.
     */
    public void toggleHideyBar() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions ^=  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions ^=  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Returns the longer display side for "h", the shorter for "w", and 0 for any other side. For
     * example, 1920x1080 in landscape gives w=1080 and h=1920. Callers pass the literal strings
     * "h" and "w".
     */
    private int getDisplaySide(String side, int call) {
        WindowManager windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();

        // From KITKAT on, the size includes system bars; older versions report only the usable
        // area.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // включая виртуальные панели
            display.getRealSize(outPoint);
        } else {
            // исключая вирт панели
            display.getSize(outPoint);
        }
        // большая сторона - высота, меньшая - ширина
        int height;
        int width;
        // Sorting by length makes the result independent of orientation; a square display takes
        // the else branch and gives equal sides.
        if(outPoint.y > outPoint.x) {
            height = outPoint.y;
            width = outPoint.x;
        } else {
            height = outPoint.x;
            width = outPoint.y;
        }
        if(call == 1) {
            // The stored point is the raw one for the current orientation, so in landscape its x
            // is the longer side.
            FonApplication.getInstance().setDisplaySize(outPoint);
        }
        int out = 0;
        if("h".equals(side)) out = height;
        if("w".equals(side)) out = width;
        return out;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Only this first call passes 1, so the display size is stored once per onCreate.
        int w = getDisplaySide("w", 1);
        int h = getDisplaySide("h", 2);

        // The counter grows on every onCreate, so a recreated activity counts as another start.
        int countStart = SettingsPref.getCountStart(this);
        SettingsPref.setCountStart(this, countStart + 1);
        // The real sizes are overwritten on every run, while the sizes below are replaced only
        // when they look unset.
        SettingsPref.setRealScreenWidth(this, w);
        SettingsPref.setRealScreenHeigth(this, h);

        FirebaseCrashlytics.getInstance().setCustomKey("APP", getPackageName()); // string value
        FirebaseCrashlytics.getInstance().setUserId(FonApplication.getInstance().getIdentificator());

        // для xiaomi устанавливаем признак
        SettingsPref.setXiaomi(this);

        // A stored value under 100 counts as unset, and both values are replaced together so they
        // stay a pair: width 0 with height 1920 becomes w and h.
        if(SettingsPref.getScreenWidth(this) < 100 ||
                SettingsPref.getScreenHeigth(this) < 100) {
            SettingsPref.setScreenWidth(this, w);
            SettingsPref.setScreenHeigth(this, h);
        }
        // The search sizes are checked separately from the display sizes by the same under-100
        // rule.
        if(SettingsPref.getScreenWidthForSearch(this) < 100 ||
                SettingsPref.getScreenHeigthForSearch(this) < 100) {
            SettingsPref.setScreenWidthForSearch(this, w);
            SettingsPref.setScreenHeigthForSearch(this, h);
        }
        // прячем навигационную панель, если можно
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toggleHideyBar();
        }

        Context context = Cache.getContext();
        Toast.makeText(context, context.getString(R.string.made_in_Ukraine), Toast.LENGTH_SHORT).show();

        if (!SettingsPref.isFirstStart(this)) {
            if(SettingsPref.isDisabledSplashScreen(this)) {
                proceed();
            } else {
                try {
                    // инфа с заставкой
                    setContentView(R.layout.activity_splash_screen);
                    // A null result means both decode attempts ran out of memory; the user then
                    // goes on without the splash.
                    Bitmap bmp = decodeDrawableFromResource(this, R.drawable.splash);
                    if (bmp != null) {
                        ImageView img = findViewById(R.id.image);
                        img.setImageBitmap(bmp);
                        // The handler posts to this thread's looper, so proceed runs on the main
                        // thread after 1000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                proceed();
                            }
                        }, 1000);
                    } else {
                        proceed();
                    }
                } catch (Exception e) {
                    proceed();
                }
            }
        } else {
            // The first-start flag is cleared before DeviceActivity opens, and all four sizes are
            // set unconditionally from this run's measurement.
            SettingsPref.setFirstStart(this, false);
            SettingsPref.setScreenWidth(this, w);
            SettingsPref.setScreenHeigth(this, h);
            SettingsPref.setScreenWidthForSearch(this, w);
            SettingsPref.setScreenHeigthForSearch(this, h);
            try {
                startActivity(new Intent(SplashActivty.this, DeviceActivity.class));
            } catch (Exception e) {
                // If DeviceActivity cannot be started, fall back to MainActivity.
                proceed();
            }

        }
    }

    private void proceed() {
        startActivity(new Intent(SplashActivty.this, MainActivity.class));
        finish();
    }

    /**
     * Decodes at full size first; on OutOfMemoryError it retries with inSampleSize 2, halving each
     * side (1080x1920 becomes 540x960, a quarter of the pixels). It returns null if that also
     * fails.
     */
    public static Bitmap decodeDrawableFromResource(Context ctx, int resId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeResource(ctx.getResources(), resId, options);
        } catch(OutOfMemoryError oom) {
            try {
                options.inSampleSize = 2;
                return BitmapFactory.decodeResource(ctx.getResources(), resId, options);
            } catch(OutOfMemoryError oome) {
                return null;
            }
        }
    }


}
