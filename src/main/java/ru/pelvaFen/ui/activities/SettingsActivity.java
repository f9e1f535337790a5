/*
 * Builds and runs the settings screen: onCreate looks up its views and hides rows the platform
 * version does not support, then setup() fills the spinners from string arrays and stored
 * preferences, and setupUI() wires the checkboxes, document links and slideshow interval. Each
 * control writes its choice straight into SettingsPref, SettingsHelper or the "main" PrefHelper
 * store. Choices that change the look or the language end the screen with a result extra so the
 * caller can react. Moving the download folder runs on AsyncTasks that copy files and then refresh
 * the gallery and LoadedImgHelper, while a static progress dialog is shown again in onStart as
 * long as a place copy is still tracked. The remove-ads switch starts a subscription purchase
 * through the billing base class.
 */
package ru.pelvaFen.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;

import com.activeandroid.Cache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.GalleryScan;
import ru.pelvaFen.helpers.LangHelper;
import ru.pelvaFen.helpers.MediaScannerWrapper;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.PathUtils;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.StorageHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.sd.SimpleFile;
import ru.pelvaFen.ui.dialogs.deleteUserDialogFragment;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;
import ru.pelvaFen.ui.events.ResolutionEvent;
import ru.pelvaFen.ui.events.SimplifiedEvent;
import ru.pelvaFen.ui.helpers.ProgressDialogHelper;
import ru.pelvaFen.ui.helpers.QualityImage;
import ru.pelvaFen.ui.helpers.ResPrefHelpers;
import ru.pelvaFen.ui.helpers.SubsHelper;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.IntentUtils;
import ru.pelvaFen.util.IabHelper;
import ru.pelvaFen.util.IabResult;
import ru.pelvaFen.util.Purchase;
import ru.pelvaFen.utils.ExternalStorage;
import ru.pelvaFen.wallpapers.auto.entities.Interval;
import ru.pelvaFen.wallpapers.best.BestWallpaperHelper;
import ru.pelvaFen.wallpapers.bestweek.BestWallpaperWeekHelper;

/**
 * Settings screen built on BaseBillingActivity, whose getIabHelper() and connect() are used by
 * startRemoveAds; setup() must run before setupUI() because setupUI reads the interval list that
 * setup() fills through initInterval().
 */
public class SettingsActivity extends BaseBillingActivity {

    /**
     * Resolution index read from the "resolutions" preference when the screen opens; onBackPressed
     * compares it with mSelectedResolution to report whether the user changed it.
     */
    int mInitResolution;

    /**
     * Resolution index last picked in the spinner, starting equal to mInitResolution.
     */
    int mSelectedResolution;

    /**
     * Static, so it outlives this activity instance; the resolution listener sets it to true only
     * when the new pick differs from the index the screen opened with.
     */
    public static boolean mResolutionWasChanged;

    /**
     * Count shown by updateIntervalUI when no interval is given or its count is zero.
     */
    public static final int DEFAULT_COUNT = 3;

    /**
     * Request code for the folder picker started in openSelectManualFolder and checked in
     * onActivityResult.
     */
    private static final int REQUEST_DIRECTORY = 1;

    Spinner mSpLang;

    Toolbar mToolbar;

    /**
     * One adapter per spinner; all use CSpinnerAdapter so the closed spinner text has the same
     * size.
     */
    CSpinnerAdapter mAdsAdapter;

    CSpinnerAdapter mThemeAdapter;

    CSpinnerAdapter mLangAdapter;

    CSpinnerAdapter mQualityAdapter;

    CSpinnerAdapter mResolutionAdapter;

    CSpinnerAdapter mWallpaperQualityAdapter;

    CSpinnerAdapter mInstallAdapter;

    CSpinnerAdapter mPlaceAdapter;

    CSpinnerAdapter mSyncFavAdapter;

    CSpinnerAdapter mSettingWallAdapter;

    CSpinnerAdapter mSettingFormatPreview;

    AppCompatCheckBox mChBxBestWallpaper;

    AppCompatCheckBox mChBxBestWallpaperWeek;

    AppCompatCheckBox mChBxSplashScreen;

    AppCompatCheckBox mChBxSimplifiedMode;

    AppCompatCheckBox mChBxViewRate;

    AppCompatCheckBox mChBxHRate;

    AppCompatCheckBox mChAddToGallery;

    AppCompatCheckBox mChAddSaveWall;
    AppCompatCheckBox mChBtnDownloadPosition;

    AppCompatCheckBox mChBxScrollbar;
    AppCompatCheckBox mChBxShakeMode;
    AppCompatCheckBox mChBxSNote;

    AppCompatCheckBox mChBxVNote;

    Spinner mSpinnerQuality;

    Spinner mSpinnerResolution;

    Spinner mSpinnerWallpaperQuality;

    Spinner mSpinnerInstall;

    Spinner mSpinnerPlace;

    Spinner mSpinnerSyncFav;

    Spinner mSpinnerSettingWall;

    Spinner mSpinnerFormatPreview;

    LinearLayout mBoxQualitySpinner;

    LinearLayout mBoxSettingWall;




    LinearLayout ll_add_to_gallery;
    LinearLayout llChBxHRate;
    LinearLayout llScrollbar;
    LinearLayout llBestDay;
    LinearLayout llBestWeek;
    LinearLayout llGoneHRate;
    LinearLayout llWievWallQ;
    LinearLayout llGoneWallQ;
    LinearLayout llGoneSFav;
    LinearLayout llinstall;
    LinearLayout llShakeMode;


    BestWallpaperHelper mBestWallpaperHelper;

    BestWallpaperWeekHelper mBestWallpaperWeekHelper;

    TextView mTxtIntervalCount;

    TextView mTxtIntervalValue;

    AppCompatSeekBar mSeekBarInterval;

    /**
     * Choices for the slideshow seek bar, one entry per bar position; initInterval fills it and
     * getPositionOfIntervalSlideShow searches it.
     */
    List<Interval> mListInterval = new ArrayList<>();

    LinearLayout llChBxViewRate;

    TextView lbl_interval;

    LinearLayout mBoxRemoveAds;

    LinearLayout llRAds;
    SwitchCompat switchRemoveAds;

    View mDividerQuality;
    View mDividerSave;

    LinearLayout mBoxPlace;

    LinearLayout boxSyncFav;
    LinearLayout mBoxFormatPreview;

    TextView lbl_choose_folder;

    LinearLayout  mLLChooseFolder;
    /**
     * Resolution labels: index 0 is the device's own screen, index 1 is all sizes, and every later
     * entry is a "WxH" string from ResPrefHelpers that the resolution listener splits on "x".
     */
    private String[] dataHeight;

    /**
     * Count spinner callbacks so the first one can be ignored, because that callback reports the
     * selection set in code during setup rather than a user choice.
     */
    int checkSpRes = 0;
    int checkSpLang = 0;

    TextView mDirPath;
    TextView versionTv;

    LinearLayout actionPolicy;
    LinearLayout actionAgreement;

    ImageView mIconFolder;
    /**
     * Static, so a recreated instance can see in onStart that a folder move is still running; it
     * is cleared when the task finishes or when the user leaves with Back.
     */
    private static AsyncTask<Void, Void, Integer> mAsyncTask;
    /**
     * Shared by every instance, so onStart and onStop on any instance can show or dismiss the same
     * dialog for the place move.
     */
    private static final ProgressDialogHelper mProgressPlaceDownload = new ProgressDialogHelper();

    /**
     * Read once when the class loads, through the ActiveAndroid Cache context, so that context
     * must already be set up by then; the value is then fixed for the whole process.
     */
    private static final int REL_HEIGHT = SettingsPref
            .getRealScreenHeigth(Cache.getContext());

    private static final int REL_WIDTH = SettingsPref
            .getRealScreenWidth(Cache.getContext());

    /**
     * Download place index (0, 1 or 2) currently in effect; the place listener uses it as the
     * source of a move and then updates it.
     */
    private int mPlaceDownload;


    /**
     * Handles the folder picker result: when the picked folder differs from the current download
     * path, it asks the user before moving files there.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DIRECTORY) {
            if (resultCode == RESULT_OK) {
                // The picker puts the chosen folder path in the "selected_dir" extra.
                final String toFile = data.getStringExtra("selected_dir");
                final String fromFile = PathUtils.getDownloadedPath();
                // No dialog is shown if there is no current download path, or if the pick matches
                // it case-insensitively, so picking the same folder again does nothing.
                if (fromFile != null && !fromFile.equalsIgnoreCase(toFile)) {
                    DocFIle docFile;

                    IFile file = FHelper.parse(toFile);
                    // A URI-based location is cast to DocFIle only so the dialog can show its
                    // readable formatted path; the raw toFile string is still what gets saved and
                    // copied to.
                    if (file.isUri()) {
                        docFile = (DocFIle) file;
                        showAlertDialogChangeCustomFolder(fromFile, toFile,
                                docFile.getFormattedFullPath());
                    } else {
                        showAlertDialogChangeCustomFolder(fromFile, toFile, toFile);
                    }
                }
            }
        }
    }

    /**
     * Asks the user to confirm the new download folder; fromFile and toFile are the raw paths used
     * for the move, and docFile is only the text shown in the message.
     */
    private void showAlertDialogChangeCustomFolder(final String fromFile,
                                                   final String toFile,
                                                   final String docFile) {
        final AlertDialog.Builder requestChangeCustomFolder = new AlertDialog.Builder(
                this, R.style.DialogDarkStyle);
        requestChangeCustomFolder.setTitle(getString(R.string.lbl_change_folder_of_downloading));
        String msg = getString(R.string.lbl_you_want_change_folder_for_downloading) + " " +
                docFile;
        requestChangeCustomFolder.setMessage(msg);
        requestChangeCustomFolder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int arg1) {
                        // The global path, the stored preference and the on-screen label are all
                        // switched before the copy starts, while changeCustomFolder still copies
                        // from the old fromFile it was passed.
                        FonApplication.sPathFolder = toFile;
                        setCustomPathFolder(toFile);
                        updateCustomPath(toFile);
                        changeCustomFolder(fromFile, toFile);
                    }
                });

        requestChangeCustomFolder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = requestChangeCustomFolder.create();
        alert.show();
    }


    /**
     * Reads stored modes, inflates the layout, binds every control to a field, hides rows that do
     * not apply to this platform, and then calls setup() followed by setupUI().
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored sync-favourites modes above 1 are reset to 0 before any spinner reads them, so
        // the sync spinner never starts on a position above 1.
        if (SettingsHelper.getSyncFavMode(Cache.getContext()) > 1) {
            SettingsHelper.saveSyncFavMode(Cache.getContext(), 0);
        }
        setContentView(R.layout.activity_settings);

        mSpLang = findViewById(R.id.spinner_lang);
        mToolbar = findViewById(R.id.toolbar);

        mChBxBestWallpaper = findViewById(R.id.ch_notify);
        mChBxBestWallpaperWeek = findViewById(R.id.ch_notify_week);

        mChBxSplashScreen = findViewById(R.id.ch_splash);
        mChBxSimplifiedMode = findViewById(R.id.ch_simplified_mode);
        mChBxViewRate = findViewById(R.id.ch_ViewRate);
        mChBxHRate = findViewById(R.id.ch_HRate);
        mChBxScrollbar = findViewById(R.id.ch_scrollbar);
        mChBxShakeMode = findViewById(R.id.ch_shake_mode);

        mChBxSNote = findViewById(R.id.ch_sound_note);
        mChBxVNote = findViewById(R.id.ch_vibro_note);

        mSpinnerQuality = findViewById(R.id.spinner_quality);
        mSpinnerResolution = findViewById(R.id.spinner_resolution);
        mSpinnerInstall = findViewById(R.id.spinner_install);
        mSpinnerWallpaperQuality = findViewById(R.id.spinner_wallpaper_quality);

        mSpinnerPlace = findViewById(R.id.spinner_place);

        mBoxQualitySpinner = findViewById(R.id.box_quality_settings);

        llBestWeek = findViewById(R.id.llBestWeek);

        llScrollbar = findViewById(R.id.llScrollbar);

        llBestDay = findViewById(R.id.llBestDay);

        llGoneHRate = findViewById(R.id.llGoneHRate);
        llChBxHRate = findViewById(R.id.llChBxHRate);

        llWievWallQ = findViewById(R.id.llWievWallQ);
        llGoneWallQ = findViewById(R.id.llGoneWallQ);
        llGoneSFav = findViewById(R.id.llGoneSFav);
        llinstall = findViewById(R.id.llinstall);
        llChBxViewRate = findViewById(R.id.llChBxViewRate);
        llRAds = findViewById(R.id.llRAds);
        ll_add_to_gallery = findViewById(R.id.ll_add_to_gallery);

        switchRemoveAds = findViewById(R.id.switchRemoveAds);

        mBoxRemoveAds = findViewById(R.id.box_remove_ads);

        mDividerSave = findViewById(R.id.divider_save);
        mDividerQuality = findViewById(R.id.divider_quality);

        mBoxPlace = findViewById(R.id.box_place);

        mSpinnerSyncFav = findViewById(R.id.spinner_sync_fav);

        lbl_interval = findViewById(R.id.lbl_interval);

        mSeekBarInterval = findViewById(R.id.interval);

        mTxtIntervalCount = findViewById(R.id.txt_interval_count);

        mTxtIntervalValue = findViewById(R.id.txt_interval_value);

        mLLChooseFolder = findViewById(R.id.choose_folder);

        lbl_choose_folder = findViewById(R.id.lbl_choose_folder);
        mDirPath = findViewById(R.id.dirPath);

        versionTv = findViewById(R.id.version);
        actionPolicy = findViewById(R.id.police);
        actionAgreement = findViewById(R.id.action_agreement);

        boxSyncFav = findViewById(R.id.box_sync_fav);

        mIconFolder = findViewById(R.id.icon);

        mSpinnerSettingWall = findViewById(R.id.spinner_setting_wall);
        mBoxSettingWall = findViewById(R.id.box_setting_wall);
        mSpinnerFormatPreview = findViewById(R.id.spinner_format_preview);
        mBoxFormatPreview = findViewById(R.id.box_format_preview);

        mChAddToGallery =  findViewById(R.id.ch_add_to_gallery);
        mChAddSaveWall = findViewById(R.id.ch_save_wall);
        mChBtnDownloadPosition = findViewById(R.id.ch_btn_download_left);

        llShakeMode = findViewById(R.id.llShakeMode);

        // From Android 10 on, the add-to-gallery row, the manual folder chooser and their divider
        // are all hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ll_add_to_gallery.setVisibility(View.GONE);
            mLLChooseFolder.setVisibility(View.GONE);
            mDividerSave.setVisibility(View.GONE);
        }

        // The quality divider starts hidden; setup() shows it again only on screens large enough
        // for the preview-quality choice.
        mDividerQuality.setVisibility(View.GONE);

        setupToolbar(mToolbar);

        setup();
        setupUI();
    }

    /**
     * Fills the version label, the document links, every checkbox and the slideshow interval from
     * stored settings, and then attaches their listeners. Each control is given its stored state
     * before its listener is attached, so loading the state does not run a listener or write it
     * back.
     */
    private void setupUI() {
        if (!ConfigHelper.isShowSubscribe()) {
            mBoxRemoveAds.setVisibility(View.GONE);
        }
        try {
            // The version label reads "ver. " plus the package versionName; if the package lookup
            // fails, the label keeps its layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            versionTv.setText("ver. " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        actionPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link;
                // The language code in FonApplication.Lang picks the page: ru or uk (any letter
                // case) opens the first address, every other language the second; the agreement
                // row below uses the same rule.
                if (FonApplication.Lang.equalsIgnoreCase("ru") || FonApplication.Lang.equalsIgnoreCase("uk")) {
                    link = "https://wallpapers-app.example/terms_of_use.php?tip=polit";
                } else {
                    link = "https://wallpapers-app.example/terms_of_use.php?tip=polit_en";
                }
                IntentUtils.openInBrowser(SettingsActivity.this, link);
            }
        });
        actionAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link;
                if (FonApplication.Lang.equalsIgnoreCase("ru") || FonApplication.Lang.equalsIgnoreCase("uk")) {
                    link = "https://wallpapers-app.example/terms_of_use.php?tip=sogl";
                } else {
                    link = "https://wallpapers-app.example/terms_of_use.php?tip=sogl_en";
                }
                IntentUtils.openInBrowser(SettingsActivity.this, link);
            }
        });
        // The helpers are kept in fields because the sound and vibration listeners further down
        // also call start() on them.
        mBestWallpaperHelper = new BestWallpaperHelper(this);
        boolean isNotify = mBestWallpaperHelper.isEnabled(this);
        mChBxBestWallpaper.setChecked(isNotify);

        mBestWallpaperWeekHelper = new BestWallpaperWeekHelper(this);
        boolean isNotifyWeek = mBestWallpaperWeekHelper.isEnabled(this);

        mChAddToGallery.setChecked(SettingsPref.isAddToGallery(this));

        mChAddToGallery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPref.setAddToGallery(SettingsActivity.this, isChecked);

                // The marker file goes into the current download folder, so turning the option off
                // makes the gallery skip that folder and turning it on removes the marker.
                String fromFile = PathUtils.getDownloadedPath();
                // a .nomedia file hides the download folder from the gallery
                File downloadedFile = new File(fromFile, ".nomedia");
                // Unchecked: an empty marker is created; an IOException, or any other error, is
                // only printed, so the setting stays saved even if the file could not be made.
                if (!isChecked) {
                    try {
                        downloadedFile.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Checked: the marker is deleted and its old path is scanned, so the media
                    // store forgets the entry for the marker.
                    try {
                        downloadedFile.delete();
                        MediaScannerWrapper scan = new MediaScannerWrapper(
                                SettingsActivity.this, downloadedFile.getAbsolutePath(), "*/*");
                        scan.scan();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // On KitKat and later only the download folder is sent for a media scan; older
                // versions get a media-mounted broadcast for the whole external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(new File(fromFile));
                    intent.setData(contentUri);
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                    sendBroadcast(intent);
                }
            }
        });

        mChBtnDownloadPosition.setChecked(SettingsPref.isBtnDownloadingPosition(this));

        mChBtnDownloadPosition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPref.setBtnDownloadingPosition(SettingsActivity.this, isChecked);
            }
        });

        boolean isDisabledSplashScreen = SettingsPref.isDisabledSplashScreen(this);
        mChBxSplashScreen.setChecked(isDisabledSplashScreen);

        mChBxScrollbar.setChecked(SettingsHelper.isShowScrollBar(this));
        mChBxShakeMode.setChecked(SettingsHelper.isShakeMode(this));
        mChBxSimplifiedMode.setChecked(SettingsHelper.isSimplifiedMode(this));
        // In simplified mode the scrollbar and view-rate rows are hidden; the simplified-mode
        // listener below changes the same two rows when the box is toggled.
        if (SettingsHelper.isSimplifiedMode(this)) {
            llScrollbar.setVisibility(View.GONE);
            llChBxViewRate.setVisibility(View.GONE);

        } else {
            llScrollbar.setVisibility(View.VISIBLE);
            llChBxViewRate.setVisibility(View.VISIBLE);
        }
        mChBxViewRate.setChecked(SettingsHelper.isViewRate(this));
        // When the FonApplication ad counters and the subscription status are all zero, the real
        // rate, wallpaper-quality and sync-favourites rows are hidden and placeholder rows may be
        // shown in their place.
        if (FonApplication.AD_SHOW == 0 && FonApplication.AD_STOP == 0 && FonApplication.SUBSCRIBED_STATUS == 0) {
            llChBxHRate.setVisibility(View.GONE);
            llWievWallQ.setVisibility(View.GONE);
            boxSyncFav.setVisibility(View.GONE);
            // With subscription offers turned on, the remove-ads placeholder row is hidden here,
            // whatever the PRO setting.
            if (ConfigHelper.isShowSubscribe()) {
                llRAds.setVisibility(View.GONE);
            }
            // Without a PRO offer every placeholder row is hidden; with one, each placeholder row
            // opens the store page of ConfigHelper.getPro() when tapped.
            if (!ConfigHelper.isShowPRO()) {
                llGoneHRate.setVisibility(View.GONE);
                llRAds.setVisibility(View.GONE);
                llGoneWallQ.setVisibility(View.GONE);
                llGoneSFav.setVisibility(View.GONE);

            } else {
            llGoneHRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openAppInMarket(SettingsActivity.this, ConfigHelper.getPro(),
                            false);
                }
            });
            llRAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openAppInMarket(SettingsActivity.this, ConfigHelper.getPro(),
                            false);
                }
            });
            llGoneWallQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openAppInMarket(SettingsActivity.this, ConfigHelper.getPro(),
                            false);
                }
            });
            llGoneSFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openAppInMarket(SettingsActivity.this, ConfigHelper.getPro(),
                            false);
                }
            });
            }
        } else {

            // Any nonzero ad counter or subscription status shows the real rows and hides all four
            // placeholders.
            mChBxHRate.setChecked(SettingsHelper.isHRate(this));
            llChBxHRate.setVisibility(View.VISIBLE);
            llWievWallQ.setVisibility(View.VISIBLE);
            boxSyncFav.setVisibility(View.VISIBLE);
            llGoneHRate.setVisibility(View.GONE);
            llRAds.setVisibility(View.GONE);
            llGoneWallQ.setVisibility(View.GONE);
            llGoneSFav.setVisibility(View.GONE);
        }

        mChBxBestWallpaperWeek.setChecked(isNotifyWeek);

        // Toggling saves the flag, starts or cancels the daily helper to match it, and records
        // that the user made the change; the weekly checkbox below does the same with its own
        // helper.
        mChBxBestWallpaper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mBestWallpaperHelper.enabled(SettingsActivity.this, isChecked);
                if (isChecked) {
                    mBestWallpaperHelper.start();
                } else {
                    mBestWallpaperHelper.cancel();
                }
                // The changed-by-user mark is set on every toggle, whether the box was checked or
                // unchecked.
                mBestWallpaperHelper.setChangedByUser(SettingsActivity.this, true);
            }
        });
        mChBxBestWallpaperWeek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mBestWallpaperWeekHelper.enabled(SettingsActivity.this, isChecked);
                if (isChecked) {
                    mBestWallpaperWeekHelper.start();
                } else {
                    mBestWallpaperWeekHelper.cancel();
                }
                mBestWallpaperWeekHelper.setChangedByUser(SettingsActivity.this, true);
            }
        });

        mChAddSaveWall.setChecked(SettingsHelper.isSaveFile(this));

        mChAddSaveWall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsHelper.saveSaveFile(SettingsActivity.this, isChecked);
            }
        });

        // The flag is saved before start() runs on both helpers, so anything those helpers read
        // when they start already sees the new value; the vibration box below follows the same
        // order.
        mChBxSNote.setChecked(SettingsHelper.isSoundNote(this));
        mChBxSNote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsHelper.saveSoundNote(SettingsActivity.this, isChecked);
                mBestWallpaperHelper.start();
                mBestWallpaperWeekHelper.start();
            }
        });

        mChBxVNote.setChecked(SettingsHelper.isVibroNote(this));
        mChBxVNote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsHelper.saveVibroNote(SettingsActivity.this, isChecked);
                mBestWallpaperHelper.start();
                mBestWallpaperWeekHelper.start();
            }
        });

        mChBxSplashScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPref.disabledSplashScreen(SettingsActivity.this,
                        isChecked);
            }
        });

        // Changing the scrollbar option closes the screen right away with "extra_change_theme"
        // set, so the caller can rebuild its views with the new setting.
        mChBxScrollbar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsHelper.setShowScrollbar(SettingsActivity.this, isChecked);
                Intent intent = new Intent();
                intent.putExtra("extra_change_theme", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mChBxShakeMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsHelper.saveShakeMode(SettingsActivity.this, isChecked);
            }
        });

        // Simplified mode also forces the scrollbar setting (off when enabled, on when disabled),
        // then closes with "extra_change_theme". finish() does not stop the method, so the
        // SimplifiedEvent is still posted after it.
        mChBxSimplifiedMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsHelper.saveSimplifiedMode(SettingsActivity.this, isChecked);
                if (isChecked) {
                    llScrollbar.setVisibility(View.GONE);
                    llChBxViewRate.setVisibility(View.GONE);
                    SettingsHelper.setShowScrollbar(SettingsActivity.this, false);
                    Intent intent = new Intent();
                    intent.putExtra("extra_change_theme", true);
                    setResult(RESULT_OK, intent);
                    finish();

                } else {
                    llScrollbar.setVisibility(View.VISIBLE);
                    llChBxViewRate.setVisibility(View.VISIBLE);
                    SettingsHelper.setShowScrollbar(SettingsActivity.this, true);
                    Intent intent = new Intent();
                    intent.putExtra("extra_change_theme", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                EventBus.getDefault().post(new SimplifiedEvent());
            }
        });

        // The view-rate and H-rate boxes both save their flag, close with "extra_change_theme",
        // and post a SimplifiedEvent.
        mChBxViewRate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsHelper.saveViewRate(SettingsActivity.this, isChecked);
                Intent intent = new Intent();
                intent.putExtra("extra_change_theme", true);
                setResult(RESULT_OK, intent);
                finish();
                EventBus.getDefault().post(new SimplifiedEvent());
            }
        });

        mChBxHRate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsHelper.saveHRate(SettingsActivity.this, isChecked);
                Intent intent = new Intent();
                intent.putExtra("extra_change_theme", true);
                setResult(RESULT_OK, intent);
                finish();
                EventBus.getDefault().post(new SimplifiedEvent());
            }
        });

        // The stored slideshow timer is shown before the seek bar is moved to its matching
        // position; a timer with no matching entry still shows its own number here, but the bar
        // goes to position 0.
        int interval = SettingsHelper.getSlideShowTimer(this);
        updateIntervalUI(new Interval(interval, 3));

        mSeekBarInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // initInterval sets the bar maximum to the list size, so the bar has one more
                // position than the list has entries; the size check makes that last position
                // change nothing. Example: with 8 entries, progress 8 is ignored.
                if (mListInterval.size() > progress) {
                    Interval interval = mListInterval.get(progress);
                    updateIntervalUI(interval);
                    // Only the count of the picked Interval is stored as the timer;
                    // getPositionOfIntervalSlideShow later matches on that same count.
                    SettingsHelper.setSlideShowTimer(SettingsActivity.this, interval.getCount());
                }
            }
        });

        // Setting the progress here runs the listener attached just above, which saves the
        // matching entry's count back as the timer.
        mSeekBarInterval.setProgress(getPositionOfIntervalSlideShow(interval));

        // Shows the current download path under the folder chooser; the label is refreshed again
        // in the confirm dialog after the user picks a new folder.
        updateCustomPath(PathUtils.getDownloadedPath());
        mIconFolder.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_folder_white));
    }

    /**
     * Linear search for the list index whose count equals val; returns 0, the first entry, when
     * none matches. Example: with the list 3..10, a timer of 5 gives index 2.
     */
    private int getPositionOfIntervalSlideShow(int val) {
        for (int i = 0; i < mListInterval.size(); i++) {
            if (mListInterval.get(i).getCount() == val) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Depth-first search under root for views whose tag equals tag. Each child's descendants are
     * added before the child itself, and root itself is never checked.
     */
    private static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }

        }
        return views;
    }


    /**
     * Shows the count and its unit label; a null interval falls back to unit 3 with DEFAULT_COUNT,
     * and a zero count also becomes DEFAULT_COUNT, so the plural lookup never gets zero.
     */
    private void updateIntervalUI(Interval interval) {
        int type;
        int count;
        if (interval != null) {
            type = interval.getValue();
            count = interval.getCount();
        } else {
            type = 3;
            count = DEFAULT_COUNT;
        }
        if (count == 0)
            count = DEFAULT_COUNT;

        mTxtIntervalCount.setText(String.valueOf(count));
        String typeText = "";

        // 3 - seconds, 0 - minutes, 1 - hours, 2 - days
        if (type == 3) {
            typeText = getResources().getQuantityString(R.plurals.interval_sec, count);
        } else if (type == 0) {
            typeText = getResources().getQuantityString(R.plurals.interval_minute, count);
        } else if (type == 1) {
            typeText = getResources().getQuantityString(R.plurals.interval_hour, count);
        } else if (type == 2) {
            typeText = getResources().getQuantityString(R.plurals.interval_day, count);
        }
        // Unit values other than 0 to 3 leave the unit label empty.
        mTxtIntervalValue.setText(typeText);
    }

    /**
     * Builds every spinner adapter, selects each spinner's stored value, and attaches listeners
     * that write changes back. It also decides which rows are visible for this screen size,
     * platform version and configuration.
     */
    private void setup() {
        // Must run before setupUI, which moves the seek bar to an index in the list built here.
        initInterval();
        getSupportActionBar().setTitle(getString(R.string.title_settings));

        // The set-wallpaper row is first shown on Lollipop and later, but the check near the end
        // of this method may hide it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBoxSettingWall.setVisibility(View.VISIBLE);
        } else {
            mBoxSettingWall.setVisibility(View.GONE);
        }

        mAdsAdapter = new CSpinnerAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.ads_setting));

        mThemeAdapter = new CSpinnerAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.theme_list));

        mLangAdapter = new CSpinnerAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.lang_list));

        mQualityAdapter = new CSpinnerAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.quality_preview_list_1));

        mInstallAdapter = new CSpinnerAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.install_wallpaper));


        mSettingWallAdapter = new CSpinnerAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.set_wall_list));

        mSettingFormatPreview = new CSpinnerAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.set_format_preview));

        // The resolution list always starts with two fixed labels, followed by each stored
        // resolution string. Example: 3 stored entries give an array of 5.
        final List<String> res = ResPrefHelpers.load().getRes();
        final int size = (res != null) ? 2 + res.size() : 2;
        dataHeight = new String[size];
        dataHeight[0] = getString(R.string.my_screen);
        dataHeight[1] = getString(R.string.all_sizes);
        if (res != null) {
            for (int i = 2; i < dataHeight.length; ++i) {
                // Index i in the array holds stored entry i - 2, since the two fixed labels take
                // slots 0 and 1.
                dataHeight[i] = ResPrefHelpers.load().getRes().get(i - 2);
            }
        }
        mResolutionAdapter = new CSpinnerAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                dataHeight);

        mWallpaperQualityAdapter = new CSpinnerAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.wallpaper_qualities));

        mInstallAdapter = new CSpinnerAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.install_wallpaper));

        String[] stringArray = getResources().getStringArray(R.array.place_list);

        // With an external SD card present, the place list keeps its first two labels and gets a
        // third, fixed SD card label; this matches place index 2 in the listener below.
        if (ExternalStorage.isExternalSDCard()) {
            stringArray = new String[]{
                    stringArray[0],
                    stringArray[1],
                    "External SD-Card",
            };
        }
        if (!ConfigHelper.isEnableBestDayWallpaper()) {
            llBestDay.setVisibility(View.GONE);
        }
        if (!ConfigHelper.isEnableBestWeekWallpaper()) {
            llBestWeek.setVisibility(View.GONE);
        }

        mPlaceAdapter = new CSpinnerAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                stringArray);

        mSyncFavAdapter = new CSpinnerAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.place_sync_fav));

        // Adapters are attached before any setSelection call, since a selection index only means
        // something once the spinner has its items.
        mSpLang.setAdapter(mLangAdapter);
        mSpinnerQuality.setAdapter(mQualityAdapter);
        mSpinnerResolution.setAdapter(mResolutionAdapter);
        mSpinnerWallpaperQuality.setAdapter(mWallpaperQualityAdapter);
        mSpinnerInstall.setAdapter(mInstallAdapter);
        mSpinnerPlace.setAdapter(mPlaceAdapter);
        mSpinnerSettingWall.setAdapter(mSettingWallAdapter);
        mSpinnerFormatPreview.setAdapter(mSettingFormatPreview);
        mSpinnerSyncFav.setAdapter(mSyncFavAdapter);

        // Shared store named "main" that holds the language, preview quality, wallpaper quality,
        // install mode and resolution positions used below.
        final PrefHelper prefHelper = new PrefHelper(this, "main");



        // set lang
        {
            // Restores the saved list position, not a language code; position 0 stands for the
            // default language.
            final int langPos = prefHelper.getInt("langPos", 0);
            mSpLang.setSelection(langPos);
        }

        mSpLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                // Ignores the first callback, which reports the restored position; later picks
                // save the position and may switch the language.
                checkSpLang++;
                if (checkSpLang > 1) {
                    String newLang = null;
                    String currentLang = LangHelper.getLang(SettingsActivity.this, FonApplication.mLangDef);

                    prefHelper.saveInt("langPos", selectedItemPosition);

                    // Position 0 uses the device default language, or "en" when none was recorded;
                    // positions 1 to 11 map in order to en, ru, uk, pt, de, es, fr, it, zh, pl and
                    // tr.
                    if (selectedItemPosition == 0) {
                        newLang = FonApplication.mLangDef;
                        if (newLang == null) {
                            newLang = "en";
                        }
                    } else
                    if (selectedItemPosition == 1) {
                        newLang = "en";
                    } else
                    if (selectedItemPosition == 2) {
                        newLang = "ru";
                    } else
                    if (selectedItemPosition == 3) {
                        newLang = "uk";
                    } else
                    if (selectedItemPosition == 4) {
                        newLang = "pt";
                    } else
                    if (selectedItemPosition == 5) {
                        newLang = "de";
                    } else
                    if (selectedItemPosition == 6) {
                        newLang = "es";
                    } else
                    if (selectedItemPosition == 7) {
                        newLang = "fr";
                    } else
                    if (selectedItemPosition == 8) {
                        newLang = "it";
                    } else
                    if (selectedItemPosition == 9) {
                        newLang = "zh";
                    } else
                    if (selectedItemPosition == 10) {
                        newLang = "pl";
                    } else
                    if (selectedItemPosition == 11) {
                        newLang = "tr";
                    }
                    // The app language is changed and the screen closed with "extra_change_lang"
                    // only when the new code differs from the current one, ignoring case. Example:
                    // picking position 2 while "en" is active switches to "ru".
                    if (!newLang.equalsIgnoreCase(currentLang)) {
                        FonApplication.getInstance().changeLang(newLang);
                        Intent intent = new Intent();
                        intent.putExtra("extra_change_lang", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The smaller real screen side decides the preview-quality choice: 320 or less hides it,
        // up to 420 uses the first list, and more than 420 uses the second. Example: a 720 x 1280
        // screen has 720 as its smaller side and gets the second list.
        int minWidthOrHeight = Math.min(REL_WIDTH, REL_HEIGHT);

        if (minWidthOrHeight > 320) {
            mBoxQualitySpinner.setVisibility(View.VISIBLE);
            mDividerQuality.setVisibility(View.VISIBLE);
            if (minWidthOrHeight > 420) {
                mQualityAdapter = new CSpinnerAdapter(this,
                        android.R.layout.simple_spinner_dropdown_item,
                        getResources().getStringArray(R.array.quality_preview_list_2));
                mSpinnerQuality.setAdapter(mQualityAdapter);
            }

            // The selection is set before the listener is attached, and each later pick is saved
            // as "quality_preview" in the "main" store.
            int qualityPreview = QualityImage.getQualityPreview();
            mSpinnerQuality.setSelection(qualityPreview);
            mSpinnerQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                    new PrefHelper(SettingsActivity.this, "main").saveInt("quality_preview", selectedItemPosition);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        } else {
            mBoxQualitySpinner.setVisibility(View.GONE);
            mDividerQuality.setVisibility(View.GONE);
        }


        // set wallpaper setting type
        {
            // Restores the stored set-wallpaper type before the listener is attached; after that,
            // every pick is saved at once.
            int itemSelected = SettingsPref.getSetWallType(SettingsActivity.this);
            mSpinnerSettingWall.setSelection(itemSelected);
        }


        mSpinnerSettingWall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View itemSelected, int selectedItemPosition, long selectedId) {
                SettingsPref.setSetWallType(SettingsActivity.this, selectedItemPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The preview-format row is offered only on devices that DisplayUtils does not count as
        // tablets; on tablets it stays hidden and no listener is attached.
        if (!DisplayUtils.isTablet(this)) {
            mBoxFormatPreview.setVisibility(View.VISIBLE);
            // set preview format
            {
                int itemSelected = SettingsPref.getSetFormatPreviewType(SettingsActivity.this);
                mSpinnerFormatPreview.setSelection(itemSelected);
            }

            mSpinnerFormatPreview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View itemSelected, int selectedItemPosition, long selectedId) {
                    SettingsPref.setSetFormatPreviewType(SettingsActivity.this, selectedItemPosition);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            mBoxFormatPreview.setVisibility(View.GONE);
        }

        if (FonApplication.AD_SHOW != 0 || FonApplication.AD_STOP != 0) {
            mBoxRemoveAds.setVisibility(View.GONE);
        }
        // The remove-ads box is shown only when there is no subscription and the session count is
        // above AD_SHOW, with its switch off; otherwise it is hidden with the switch on. setupUI
        // runs later and hides the box again when subscription offers are off.
        if (FonApplication.SUBSCRIBED_STATUS == 0 && FonApplication.mCountSessionApp > FonApplication.AD_SHOW) {
            mBoxRemoveAds.setVisibility(View.VISIBLE);
            switchRemoveAds.setChecked(false);
        } else {
            mBoxRemoveAds.setVisibility(View.GONE);
            switchRemoveAds.setChecked(true);
        }
        switchRemoveAds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only turning the switch on starts a purchase; turning it off here, or from
                // startRemoveAds after a failed purchase, does nothing.
                if (isChecked) {
                    startRemoveAds();
                }
            }
        });


        // set Wallpaper Quality
        {
            // Wallpaper quality defaults to position 1 when nothing is stored, while install mode
            // below defaults to 0.
            int quality = prefHelper.getInt("quality_wallpaper", 1);
            mSpinnerWallpaperQuality.setSelection(quality);
        }

        mSpinnerWallpaperQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                new PrefHelper(SettingsActivity.this, "main").saveInt("quality_wallpaper", selectedItemPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // set Install
        {
            int install = prefHelper.getInt("install_wallpaper", 0);
            mSpinnerInstall.setSelection(install);
        }

        mSpinnerInstall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                new PrefHelper(SettingsActivity.this, "main").saveInt("install_wallpaper", selectedItemPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Set resolution
        final int resolution = prefHelper.getInt("resolutions", 0);
        // Both fields start from the stored index, so leaving without a pick reports no change.
        mInitResolution = resolution;
        mSelectedResolution = resolution;
        mSpinnerResolution.setSelection(resolution);

        // Clearing the old listener before setting the new one keeps only one resolution listener
        // active.
        mSpinnerResolution.setOnItemSelectedListener(null);
        mSpinnerResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                // The first callback reports the selection restored just above and is skipped;
                // only later picks update the stored screen size.
                checkSpRes++;
                if (checkSpRes > 1) {
                    mSelectedResolution = selectedItemPosition;
                    if (mInitResolution != mSelectedResolution) {
                        mResolutionWasChanged = true;
                    } else {
                        mResolutionWasChanged = false;
                    }
                    // Position 0 stores the real screen size, position 1 stores 0 x 0 for all
                    // sizes, and later positions parse their label. Example: "720x1280" gives
                    // width 720 and height 1280; a label that does not parse leaves the stored
                    // size unchanged.
                    if (selectedItemPosition == 0) {
                        SettingsPref.setScreenWidth(SettingsActivity.this,
                                REL_WIDTH);
                        SettingsPref.setScreenHeigth(SettingsActivity.this,
                                REL_HEIGHT);
                    } else if (selectedItemPosition == 1) {
                        SettingsPref.setScreenWidth(SettingsActivity.this, 0);
                        SettingsPref.setScreenHeigth(SettingsActivity.this, 0);
                    } else if (selectedItemPosition < dataHeight.length) {
                        try {
                            String[] wh = dataHeight[selectedItemPosition].split("x");
                            SettingsPref.setScreenWidth(SettingsActivity.this,
                                    Integer.parseInt(wh[0]));
                            SettingsPref.setScreenHeigth(SettingsActivity.this,
                                    Integer.parseInt(wh[1]));
                        } catch (Exception ignored) {
                        }
                    }


                    // The index is written, and FonApplication told, only when it differs from the
                    // stored one.
                    if (prefHelper.getInt("resolutions", 0) != selectedItemPosition) {
                        saveResolution(selectedItemPosition);
                    }
                    // HttpHelper's static width and height are reloaded from preferences, so
                    // requests use the new size; the ResolutionEvent then tells listeners that the
                    // size changed.
                    HttpHelper.mScreenWidth = SettingsPref.getScreenWidth(SettingsActivity.this);
                    HttpHelper.mScreenHeigth = SettingsPref.getScreenHeigth(SettingsActivity.this);
                    EventBus.getDefault().post(new ResolutionEvent());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // set Place
        {
            // Holds the stored download place, which is both the starting spinner position and the
            // source of the first move.
            mPlaceDownload = SettingsPref.placeDownload(this);
            mSpinnerPlace.setSelection(mPlaceDownload);
        }

        mSpinnerPlace.setOnItemSelectedListener(null);
        mSpinnerPlace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                // The callback for the restored position matches mPlaceDownload and does nothing,
                // so no counter is needed here; any other pick saves the new place, moves the
                // files and repoints the global folder path.
                if (mPlaceDownload != selectedItemPosition) {
                    SettingsPref.savePlaceDownload(SettingsActivity.this, selectedItemPosition);
                    if (selectedItemPosition == 0) {
                        changeDownloaderFolder(mPlaceDownload, 0);
                        try {
                            // Place 0 uses the app's external "fon" folder and place 1 its
                            // internal files folder; if a folder cannot be found, the global path
                            // stays as it was.
                            FonApplication.sPathFolder = getExternalFilesDir("fon").getAbsolutePath();
                        } catch (Exception e) {

                        }

                    } else if (selectedItemPosition == 1) {
                        changeDownloaderFolder(mPlaceDownload, 1);
                        try {
                            FonApplication.sPathFolder = getFilesDir().getAbsolutePath();
                        } catch (Exception e) {

                        }

                    } else if (selectedItemPosition == 2) {
                        changeDownloaderFolder(mPlaceDownload, 2);
                        try {
                            // Place 2 builds the path from the SD card root plus the app's own
                            // data folder on that card.
                            FonApplication.sPathFolder = ExternalStorage.getExternalSDCard().getAbsolutePath() + "/Android/data/ru.pelvaFen/files/fon/";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Updated on every callback, so the next move starts from the place just chosen.
                mPlaceDownload = selectedItemPosition;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if (ExternalStorage.isExternalSDCard()) {
            mBoxPlace.setVisibility(View.GONE);
        } else {
            mBoxPlace.setVisibility(View.GONE);
        }

        // set Sync Fav
        if (ConfigHelper.isShowAutoChange()) {
            boxSyncFav.setVisibility(View.VISIBLE);
            // The stored mode is selected before the listener is attached, and a pick is written
            // only when it differs from the stored mode.
            int syncFavMode = SettingsHelper.getSyncFavMode(this);
            mSpinnerSyncFav.setSelection(syncFavMode);
            mSpinnerSyncFav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if (SettingsHelper.getSyncFavMode(SettingsActivity.this) != position) {
                        SettingsHelper.saveSyncFavMode(SettingsActivity.this, position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            // When automatic change is turned off in the config, the row is hidden and the mode is
            // forced back to 0.
            boxSyncFav.setVisibility(View.GONE);
            SettingsHelper.saveSyncFavMode(this, 0);
        }
        // Below Nougat, on devices DisplayUtils does not count as tablets, or when the
        // SettingsPref device check returns true, both the install row and the set-wallpaper row
        // are hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ||!DisplayUtils.isTablet(this) ||
                SettingsPref.isXiaomi(this)) {
            llinstall.setVisibility(View.GONE);
            mBoxSettingWall.setVisibility(View.GONE);
        }
            // The folder chooser opens the in-app file manager; its result comes back through
            // onActivityResult.
            mLLChooseFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSelectManualFolder();

                }
            });
    }

    /**
     * Moves downloaded files from one storage place (0, 1 or 2) to another on an AsyncTask, behind
     * the shared progress dialog. It returns at once with a toast when StorageHelper reports the
     * SD card is not mounted.
     */
    private void changeDownloaderFolder(final int placeFrom,
                                        final int place) {
        if (!StorageHelper.isSDCardMounted()) {
            Toast.makeText(this, "SD card isn't mounted", Toast.LENGTH_SHORT).show();
            return;
        }
        mProgressPlaceDownload.show(this, getString(R.string.waiting), false);
        String pathFrom = null;
        String pathTo = null;
        long avMemory = 0;
        // Each place index maps to its folder through PathHelper; the free-space figure set here
        // is replaced by the destination block below, so the space check uses the destination:
        // external storage for place 0, internal for places 1 and 2.
        if (placeFrom == 0) {
            pathFrom = PathHelper.getFolderDownload(SettingsActivity.this, 0);
            avMemory = StorageHelper.getFreeMemoryExternal(SettingsActivity.this);
        } else if (placeFrom == 1) {
            pathFrom = PathHelper.getFolderDownload(SettingsActivity.this, 1);
            avMemory = StorageHelper.getFreeMemoryInternal(SettingsActivity.this);
        }
        if (placeFrom == 2) {
            pathFrom = PathHelper.getFolderDownload(SettingsActivity.this, 2);
            avMemory = StorageHelper.getFreeMemoryInternal(SettingsActivity.this);
        }
        final String finalPathFrom = pathFrom;
        if (place == 0) {
            pathTo = PathHelper.getFolderDownload(SettingsActivity.this, 0);
            avMemory = StorageHelper.getFreeMemoryExternal(SettingsActivity.this);
        } else if (place == 1) {
            pathTo = PathHelper.getFolderDownload(SettingsActivity.this, 1);
            avMemory = StorageHelper.getFreeMemoryInternal(SettingsActivity.this);
        }
        if (place == 2) {
            pathTo = PathHelper.getFolderDownload(SettingsActivity.this, 2);
            avMemory = StorageHelper.getFreeMemoryInternal(SettingsActivity.this);
        }
        final String finalPathTo = pathTo;
        final long finalAvMemory = avMemory;
        // Kept in the static field so onStart can show the dialog again for a running move;
        // onPostExecute clears it.
        mAsyncTask = new AsyncTask<Void, Void, Integer>() {
            final int STATUS_SUCCESS = 1;
            final int STATUS_ERROR = 2;
            final int STATUS_NOT_MEMORY = 0;

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    int status;
                    // mkdir creates only the last folder level, so the parent of the destination
                    // must already exist.
                    final File toFolder = new File(finalPathTo);
                    if (!toFolder.exists()) {
                        toFolder.mkdir();
                    }
                    final File fromFolder = new File(finalPathFrom);
                    // The move needs room for the folder plus the reserve. Example: a 100 MB
                    // source folder needs at least 110 MB free at the destination, or nothing is
                    // copied.
                    final long folderSize = StorageHelper.dirSize(fromFolder);
                    // keep a 10% reserve over the folder size
                    if (finalAvMemory < folderSize * 1.1) {
                        status = STATUS_NOT_MEMORY;
                    } else {
                        // The source is deleted only after copyFolder returns; an IOException from
                        // either step skips the rest and returns the error status.
                        StorageHelper.copyFolder(new File(finalPathFrom), toFolder);
                        StorageHelper.delete(fromFolder);
                        status = STATUS_SUCCESS;
                    }
                    return status;
                } catch (IOException e) {
                    e.printStackTrace();
                    return STATUS_ERROR;
                }
            }

            @Override
            protected void onPostExecute(Integer status) {
                super.onPostExecute(status);
                // Only the out-of-memory result shows a message; success and error both just close
                // the dialog.
                if (status == STATUS_NOT_MEMORY) {
                    Toast.makeText(SettingsActivity.this,
                            "No memory", Toast.LENGTH_SHORT).show();
                }
                try {
                    // Dismissing may throw if the activity is gone; the exception is only printed,
                    // so mAsyncTask is still cleared.
                    hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAsyncTask = null;
            }
        }.execute();
    }

    /**
     * Dismisses the static dialog shared by all instances.
     */
    private void hideProgress() {
        mProgressPlaceDownload.dismiss();
    }

    /**
     * Tells FonApplication the new resolution index and stores it as "resolutions" in the "main"
     * store, which setup() reads the next time the screen opens.
     */
    private void saveResolution(final int resId) {
        FonApplication.getInstance().setResolutionId(resId);
        final PrefHelper prefHelper = new PrefHelper(this, "main");
        prefHelper.saveInt("resolutions", resId);
    }

    /**
     * Sends each given document to the gallery scanner; a null array is ignored.
     */
    private void rescanFolder(DocumentFile[] childs) {
        if (childs == null) {
            return;
        }
        for (DocumentFile doc : childs) {
            GalleryScan.scan(doc);
        }
    }

    /**
     * A move that is still running when the screen comes back gets its progress dialog shown again
     * on this instance.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mAsyncTask != null) {
            mProgressPlaceDownload.show(this, getString(R.string.waiting), false);
        }
    }

    /**
     * The dialog is dismissed when the screen stops; onStart shows it again if the move has not
     * finished.
     */
    @Override
    protected void onStop() {
        super.onStop();
        hideProgress();
    }

    /**
     * Returns "extra_resolution_changes", true when the picked index differs from the one the
     * screen opened with, and clears the static task, so a later onStart does not show the dialog
     * for this move.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        intent.putExtra("extra_resolution_changes", mInitResolution != mSelectedResolution);
        setResult(RESULT_OK, intent);
        mAsyncTask = null;
        super.onBackPressed();
        finish();
    }

    /**
     * ArrayAdapter that sets the closed spinner's text to 14 (scaled pixels, the TextView default
     * unit) and leaves the drop-down rows as the layout draws them.
     */
    private static class CSpinnerAdapter extends ArrayAdapter<String> {
        public CSpinnerAdapter(Context context, int id, String[] items) {
            super(context, id, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView text = view.findViewById(android.R.id.text1);
            // Assumes each item layout contains android.R.id.text1, as the framework spinner
            // layouts used in setup() do.
            text.setTextSize(14);
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }
    }

    /**
     * Rebuilds the slideshow choices as eight entries made from 3 through 10 in order. The bar
     * maximum is set to the list size (8), so the bar has positions 0 to 8.
     */
    private void initInterval() {
        mListInterval.clear();
        for (int i = 3; i <= 10; ++i) {
            mListInterval.add(new Interval(i, 3));
        }
        mSeekBarInterval.setMax(mListInterval.size());
    }

    /**
     * Stores the chosen download folder in SettingsPref.
     */
    public void setCustomPathFolder(final String paths) {
        SettingsPref.setCustomPathFolder(this, paths);
    }

    /**
     * Shows the readable path of a document-based location, or the raw string for any other
     * location, and shows the text "null" when the path is null or empty.
     */
    private void updateCustomPath(final String customPath) {
        if (!TextUtils.isEmpty(customPath)) {
            DocFIle doc;
            IFile file = FHelper.parse(customPath);
            if (file instanceof DocFIle) {
                doc = (DocFIle) file;
                String dirPath = doc.getFormattedFullPath();
                mDirPath.setText(dirPath);
            } else {
                mDirPath.setText(customPath);
            }
        } else {
            mDirPath.setText("null");
        }
    }

    /**
     * Opens the app's own folder manager with folder creation enabled; its result comes back under
     * REQUEST_DIRECTORY.
     */
    private void openSelectManualFolder() {
        Intent intent = new Intent(this, FileManagerActivity.class);
        intent.putExtra("mIsAbilityCreateFolder", true);
        startActivityForResult(intent, REQUEST_DIRECTORY);
    }

    /**
     * Public and taking a View, in the signature the framework expects for an onClick handler set
     * in a layout; it shows the delete-user dialog under the tag "dialog".
     */
    public void onDeleteUser(View view) {

        DialogFragment dialog = new deleteUserDialogFragment();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Copies files from the old custom folder to the new one on an AsyncTask, then registers and
     * scans every file now in the destination. The dialog is shown in onPreExecute on the UI
     * thread and dismissed in onPostExecute.
     */
    private void changeCustomFolder(final String fromFile,
                                    final String toFile) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressDialogHelper.show(SettingsActivity.this, getString(R.string.waiting), false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                IFile from = FHelper.parse(fromFile);
                IFile to = FHelper.parse(toFile);

                DocumentFile[] fromChildren = null;
                // Both plain-file and document-based locations return their filtered children as
                // DocumentFile arrays, so one copy routine handles both.
                if (from instanceof SimpleFile) {

                    fromChildren = ((SimpleFile)from).listFilesWithFilter();
                } else {
                    fromChildren = ((DocFIle)from).listFilesWithFilter();
                }

                if (fromChildren == null) {
                    Log.e("TEST_TRANSFER_FILES", "From is null");

                }

                // Copy errors are only logged; the destination is still listed and registered
                // below, so files copied before the error are counted.
                try {
                    StorageHelper.copyFilesToDir(fromChildren, to);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("TEST_TRANSFER_FILES", "FileMove error " + e.getMessage());
                }

                DocumentFile [] toChildren = null;
                if (to instanceof SimpleFile) {
                    toChildren = ((SimpleFile)to).listFilesWithFilter();
                } else {
                    toChildren = ((DocFIle)to).listFilesWithFilter();
                }

                // Each destination file is added to LoadedImgHelper and sent to the gallery
                // scanner; an error on one file is printed and the loop goes on.
                if (toChildren != null && toChildren.length > 0) {
                    for (DocumentFile docF: toChildren) {
                        try {
                            LoadedImgHelper.checkAndAddFile(docF);
                            GalleryScan.scan(docF);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // LoadedImgHelper reloads only after the whole copy and scan finish, so it sees
                // the files in the new folder.
                mProgressDialogHelper.dismiss();
                LoadedImgHelper.load(SettingsActivity.this);
            }
        }.execute();
    }

    /**
     * Connects to billing and, if setup succeeds, starts the subscription purchase flow with
     * request code 1111. Success marks PRO and closes the screen with "extra_ads_settings";
     * failure turns the switch back off.
     */
    public void startRemoveAds() {
        final IabHelper iabHelper = getIabHelper();
        connect(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result != null && result.isSuccess()) {
                    iabHelper.launchSubscriptionPurchaseFlow(SettingsActivity.this, "padpiska", 1111,
                            new IabHelper.OnIabPurchaseFinishedListener() {
                                @Override
                                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                    // On success the subscription is recorded through SubsHelper
                                    // before the screen closes, so the caller reading
                                    // "extra_ads_settings" already sees the new state.
                                    if (result.isSuccess()) {
                                        Log.d("Subscribe", "Subscribe onIabPurchaseFinished " + result.getMessage());

                                        // Дать пользователю то, что он купил.
                                        SubsHelper.setSubscritionPro(1);

                                        final Intent intent = new Intent();
                                        intent.putExtra("extra_ads_settings", true);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        // Turning the switch off runs its listener with isChecked
                                        // false, which does not start a new purchase.
                                        switchRemoveAds.setChecked(false);
                                    }
                                }
                            });
                }
            }
        });
    }
}
