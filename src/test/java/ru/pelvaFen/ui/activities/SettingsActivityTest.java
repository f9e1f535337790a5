/*
 * Drives SettingsActivity in Robolectric and checks that each control shows its stored setting and
 * writes changes back. One test enters from MainActivity's menu, walks the spinners and check
 * boxes, then follows a language change back into MainActivity. Another covers resolution,
 * slideshow interval, links and the remove-ads switch. The last moves downloaded images into a
 * chosen folder and toggles its .nomedia file. The helpers idle the main looper after each action
 * so posted work has run before prefs are read.
 */
package ru.pelvaFen.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.StubServerRule;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathUtils;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.util.IabHelper;
import ru.pelvaFen.wallpapers.JobsId;
import ru.pelvaFen.wallpapers.best.BestWallpaperHelper;
import ru.pelvaFen.wallpapers.bestweek.BestWallpaperWeekHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefHelper main = new PrefHelper(app, "main");

    /**
     * Later assertions rest on these values: 720x1280 is what resolution position 0 restores, en
     * gives the polit_en link, and a false purchase answer makes the remove-ads switch spring
     * back.
     */
    @Before
    public void setUp() {
        SettingsPref.setRealScreenWidth(app, 720);
        SettingsPref.setRealScreenHeigth(app, 1280);
        FonApplication.SUBSCRIBED_STATUS = 0;
        FonApplication.Lang = "en";
        IabHelper.setAnswerBought(false);
    }

    /**
     * Runs the tasks already queued on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup takes the activity through create, start and resume; the idle lets work it posted
     * while opening finish before its views are read.
     */
    private SettingsActivity open(Intent intent) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Idles so the spinner's selection listener has run before the caller reads what it stored.
     */
    private static Spinner select(Activity activity, int id, int position) {
        Spinner spinner = activity.findViewById(id);
        spinner.setSelection(position);
        idle();
        return spinner;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void openedFromTheMenuShowsAndStoresEachSetting() throws Exception {
        // Non-default values, so each spinner showing them proves it read its setting; shake mode
        // goes in as true for the check box loop.
        main.saveInt("quality_wallpaper", 2);
        main.saveInt("install_wallpaper", 1);
        main.saveInt("quality_preview", 1);
        SettingsPref.setSetWallType(app, 1);
        SettingsPref.setSetFormatPreviewType(app, 1);
        SettingsHelper.saveSyncFavMode(app, 1);
        SettingsHelper.saveShakeMode(app, true);
        // Opened the way the app opens it, from MainActivity's menu, so the for-result intent can
        // carry the settings result back later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity mainActivity = controller.get();
        assertTrue(shadowOf(mainActivity).clickMenuItem(R.id.action_settings));
        ShadowActivity.IntentForResult started = shadowOf(mainActivity).getNextStartedActivityForResult();
        SettingsActivity settings = open(started.intent);

        // Pairs of spinner id and the position expected from the values saved above; for example,
        // spinner_quality shows 1 from quality_preview. Each is then set to 0, and the asserts
        // check that 0 was stored.
        int[] spinners = {R.id.spinner_quality, 1, R.id.spinner_wallpaper_quality, 2, R.id.spinner_install, 1, R.id.spinner_setting_wall, 1,
                R.id.spinner_format_preview, 1, R.id.spinner_sync_fav, 1};
        for (int i = 0; i < spinners.length; i += 2) {
            assertEquals(spinners[i + 1], ((Spinner) settings.findViewById(spinners[i])).getSelectedItemPosition());
            select(settings, spinners[i], 0);
        }
        assertEquals(0, main.getInt("quality_preview", -1));
        assertEquals(0, main.getInt("quality_wallpaper", -1));
        assertEquals(0, main.getInt("install_wallpaper", -1));
        assertEquals(0, SettingsPref.getSetWallType(app));
        assertEquals(0, SettingsPref.getSetFormatPreviewType(app));
        assertEquals(0, SettingsHelper.getSyncFavMode(app));
        // A non-zero choice is stored as well.
        select(settings, R.id.spinner_sync_fav, 1);
        assertEquals(1, SettingsHelper.getSyncFavMode(app));

        final BestWallpaperHelper day = new BestWallpaperHelper(app);
        final BestWallpaperWeekHelper week = new BestWallpaperWeekHelper(app);
        // Pairs of check box id and a reader of its setting. Each box must open in the stored
        // state, and one click must leave storage equal to its new state. The notify boxes read
        // isEnabled, which is true until a user choice is recorded.
        Object[] boxes = {
                R.id.ch_add_to_gallery, (Callable<Boolean>) () -> SettingsPref.isAddToGallery(app),
                R.id.ch_btn_download_left, (Callable<Boolean>) () -> SettingsPref.isBtnDownloadingPosition(app),
                R.id.ch_splash, (Callable<Boolean>) () -> SettingsPref.isDisabledSplashScreen(app),
                R.id.ch_save_wall, (Callable<Boolean>) () -> SettingsHelper.isSaveFile(app),
                R.id.ch_sound_note, (Callable<Boolean>) () -> SettingsHelper.isSoundNote(app),
                R.id.ch_vibro_note, (Callable<Boolean>) () -> SettingsHelper.isVibroNote(app),
                R.id.ch_shake_mode, (Callable<Boolean>) () -> SettingsHelper.isShakeMode(app),
                R.id.ch_ViewRate, (Callable<Boolean>) () -> SettingsHelper.isViewRate(app),
                R.id.ch_HRate, (Callable<Boolean>) () -> SettingsHelper.isHRate(app),
                R.id.ch_scrollbar, (Callable<Boolean>) () -> SettingsHelper.isShowScrollBar(app),
                R.id.ch_simplified_mode, (Callable<Boolean>) () -> SettingsHelper.isSimplifiedMode(app),
                R.id.ch_notify, (Callable<Boolean>) () -> day.isEnabled(app),
                R.id.ch_notify_week, (Callable<Boolean>) () -> week.isEnabled(app)};
        for (int i = 0; i < boxes.length; i += 2) {
            CompoundButton box = settings.findViewById((Integer) boxes[i]);
            Callable<?> stored = (Callable<?>) boxes[i + 1];
            assertEquals(stored.call(), box.isChecked());
            box.performClick();
            assertEquals(box.isChecked(), stored.call());
        }
        // After the loop's clicks neither best-picture job is pending; one more click on the day
        // box schedules the day job.
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertNull(jobs.getPendingJob(JobsId.BEST_WALL_JOB_ID));
        assertNull(jobs.getPendingJob(JobsId.BEST_WEEK_WALL_JOB_ID));
        settings.findViewById(R.id.ch_notify).performClick();
        assertNotNull(jobs.getPendingJob(JobsId.BEST_WALL_JOB_ID));

        select(settings, R.id.spinner_lang, 2);
        assertEquals("ru", FonApplication.Lang);
        assertEquals("ru", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(settings.isFinishing());
        // Result code 1111 without data makes MainActivity start SplashActivty with
        // FLAG_ACTIVITY_CLEAR_TASK.
        shadowOf(mainActivity).receiveResult(started.intent, 1111, null);
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivty.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Once the result the settings screen really set is delivered and the looper idles, the
        // controller holds a different MainActivity, so the main screen was recreated.
        shadowOf(mainActivity).receiveResult(started.intent, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        idle();
        assertNotSame(mainActivity, controller.get());
    }

    @Test
    public void rulesOfSpinnersIntervalLinksAndPurchase() {
        SettingsHelper.setSlideShowTimer(app, 5);
        SettingsActivity settings = open(null);
        assertEquals("ver. 5.5.9", text(settings, R.id.version));
        assertEquals(2, ((SeekBar) settings.findViewById(R.id.interval)).getProgress());
        assertEquals("5 seconds", text(settings, R.id.txt_interval_count) + " " + text(settings, R.id.txt_interval_value));

        // the first callback of the language and resolution spinners is the layout's: ignored
        assertEquals(-1, main.getInt("resolutions", -1));
        assertEquals(-1, main.getInt("langPos", -1));
        // Position 4 stores its own WxH label as the screen size and index 4 under resolutions,
        // and copies the size into HttpHelper.
        Spinner resolution = select(settings, R.id.spinner_resolution, 4);
        assertEquals(resolution.getItemAtPosition(4), SettingsPref.getScreenWidth(app) + "x" + SettingsPref.getScreenHeigth(app));
        assertEquals(4, main.getInt("resolutions", -1));
        assertEquals(SettingsPref.getScreenWidth(app), HttpHelper.mScreenWidth);
        assertEquals(SettingsPref.getScreenHeigth(app), HttpHelper.mScreenHeigth);
        // Position 1 stores a zero width and height; position 0 restores the real 720x1280 from
        // setUp and index 0.
        select(settings, R.id.spinner_resolution, 1);
        assertEquals(0, SettingsPref.getScreenWidth(app) + SettingsPref.getScreenHeigth(app));
        select(settings, R.id.spinner_resolution, 0);
        assertEquals(720, SettingsPref.getScreenWidth(app));
        assertEquals(0, main.getInt("resolutions", -1));
        assertEquals(1280, HttpHelper.mScreenHeigth);

        SeekBar interval = settings.findViewById(R.id.interval);
        // Progress maps to seconds: 0 stores 3, 2 showed 5 and 8 stores 10, and the labels follow
        // the stored value.
        interval.setProgress(0);
        assertEquals(3, SettingsHelper.getSlideShowTimer(app));
        interval.setProgress(7);
        interval.setProgress(8);
        assertEquals(10, SettingsHelper.getSlideShowTimer(app));
        assertEquals("10 seconds", text(settings, R.id.txt_interval_count) + " " + text(settings, R.id.txt_interval_value));

        // The policy link carries the language, polit_en for en; with Lang set to uk, the
        // agreement link has no language suffix.
        settings.findViewById(R.id.police).performClick();
        assertEquals("https://wallpapers-app.example/terms_of_use.php?tip=polit_en",
                shadowOf(app).getNextStartedActivity().getDataString());
        FonApplication.Lang = "uk";
        settings.findViewById(R.id.action_agreement).performClick();
        assertEquals("https://wallpapers-app.example/terms_of_use.php?tip=sogl",
                shadowOf(app).getNextStartedActivity().getDataString());

        // Without a purchase the check is undone and the screen stays open. Once IabHelper answers
        // bought, the same check sets extra_ads_settings in the result and saves subscribed as 1.
        CompoundButton removeAds = settings.findViewById(R.id.switchRemoveAds);
        removeAds.setChecked(true);
        assertFalse(removeAds.isChecked());
        assertFalse(settings.isFinishing());
        IabHelper.setAnswerBought(true);
        removeAds.setChecked(true);
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("extra_ads_settings", false));
        assertEquals(1, main.getInt("subscribed", 0));
    }

    @Test
    public void aChosenFolderGetsTheImagesAndTheGallerySettingItsNomedia() throws Exception {
        // Two images and a text file in the download folder; only the images are expected to move.
        File from = new File(PathUtils.getDownloadedPath());
        for (String name : new String[]{"a.jpg", "b.png", "c.txt"}) {
            new FileOutputStream(new File(from, name)).close();
        }
        File to = new File(app.getFilesDir(), "pics");
        to.mkdirs();
        SettingsActivity settings = open(null);
        String before = FonApplication.sPathFolder;
        AlertDialog confirm = null;
        // The negative button must leave sPathFolder as it was, which the second pass checks, and
        // the positive one applies it. Each pass goes through FileManagerActivity with folder
        // creation allowed and returns selected_dir.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertEquals(before, FonApplication.sPathFolder);
            settings.findViewById(R.id.choose_folder).performClick();
            Intent chooser = shadowOf(settings).getNextStartedActivity();
            assertEquals(FileManagerActivity.class.getName(), chooser.getComponent().getClassName());
            assertTrue(chooser.getBooleanExtra("mIsAbilityCreateFolder", false));
            shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("selected_dir", to.getPath()));
            confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(button).performClick();
            idle();
        }
        assertEquals(to.getPath(), FonApplication.sPathFolder);
        idle();
        // Waits up to 250 steps of about 20 ms for the latest dialog to close before checking
        // where the files went.
        StubServerRule.idleUntil(250, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(to.getPath(), PathUtils.getDownloadedPath());
        assertEquals(to.getPath(), text(settings, R.id.dirPath));
        assertEquals(2, to.list().length);
        assertEquals(Arrays.asList(to + "/a.jpg", to + "/b.png"),
                LoadedImgHelper.load(app).stream().map(ImgObj::getPath).sorted().collect(Collectors.toList()));
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream()
                .filter(b -> b.getDataString().startsWith("file://" + to.getPath() + "/")).count());

        // Turning gallery off writes .nomedia into the chosen folder; turning it on deletes the
        // file and passes its path to MediaScannerConnection.
        CompoundButton gallery = settings.findViewById(R.id.ch_add_to_gallery);
        gallery.setChecked(false);
        File nomedia = new File(to, ".nomedia");
        assertTrue(nomedia.exists());
        gallery.setChecked(true);
        assertFalse(nomedia.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(nomedia.getPath()));
    }
}
