/*
 * Builds and maintains a navigation menu of sections in a RecyclerView: fixed local entries
 * (favorite, downloaded and, depending on configuration, pro or premium) followed by sections
 * cached in the ActiveAndroid Section table. load() reads that table on a background thread and
 * rebuilds the adapter. It then calls updateSections to fetch from the server when the table is
 * empty, or calls updateMenu, which re-fetches when the cache is older than a minute or was stored
 * for another language. updateSections applies the response to config, domain, ads and
 * preferences, replaces the Section rows in one transaction and calls load() again. Badge
 * broadcasts, EventBus events, swipe-to-refresh and the two sort buttons lead back into these
 * reload or resort paths.
 */
package ru.pelvaFen.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.RateAppHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.entities.Section;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.net.responses.SectionRes;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.adapters.SectionAdapter;
import ru.pelvaFen.ui.events.CheckNewVersionMessageEvent;
import ru.pelvaFen.ui.events.RefreshMenu;
import ru.pelvaFen.ui.events.UpdateMenu;
import ru.pelvaFen.ui.helpers.AdsHelper;
import ru.pelvaFen.ui.interfaces.SectionListener;
import ru.pelvaFen.ui.utils.DrawableUtils;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.ui.utils.ResourceUtils;

/**
 * Implements SectionListener so the adapter can call sectionSelect on this fragment, which passes
 * the call on to the host's listener.
 */
public class MenuFragment extends Fragment implements SectionListener {

    /**
     * Shared by the adapter and the swipe-refresh touch check, which asks it whether the first row
     * is fully visible.
     */
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Set from the host context in onAttach; it stays null when the host is not a SectionListener,
     * and sectionSelect then does nothing.
     */
    private SectionListener mSectionListener;

    public static final String TAG = "MenuFragment";
    /**
     * Broadcast actions handled by mUpdatedBadgeReceiver; they are matched case-insensitively.
     */
    public static final String ACTION_UPDATED_FAVORITE_BADGE = "ru.pelvaFen.ACTION.UPDATED_FAVORITE_BADGE";
    public static final String ACTION_UPDATED_DOWNLOADING_BADGE = "ru.pelvaFen.ACTION.UPDATED_DOWNLOADING_BADGE";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView.
     */
    public static final String STATE_ACTIVE_SORT_BTN = "state_active_sort_btn";
    public static final String STATE_POSITION_MENU = "state_position_menu";

    /**
     * Holds the view id of the active sort button; sortMenu and updateSortBtns choose the ordering
     * by comparing it with the two button ids.
     */
    int currentSort = R.id.btn_sort_alphabet;
    /**
     * Adapter index of the selected item, passed to the SectionAdapter constructor; onCreateView
     * and updateSections may lower it to 3 or 2 depending on which leading entries are shown.
     */
    int positionMenu = 4;

    Button mBtnSortAlphabet;
    Button mBtnSortCount;

    ProgressBar mProgressBar;
    RelativeLayout mRlProgressBar;
    SwipeRefreshLayout mSwipeRefreshLayout;

    public RecyclerView mRecyclerView;
    SectionAdapter mAdapter;
    LinearLayout mBoxLogin;
    LinearLayout mBoxLogout;

    Toolbar mToolbar;
    PrefHelper prefHelper;

    /**
     * Set when a server response creates these sections. They are never reset to null, so a value
     * from an earlier response still counts in later default-position checks.
     */
    Section newSection = null;
    Section premiumSection = null;

    /**
     * Redraws only the favorite or downloaded row for the matching badge action instead of
     * rebuilding the whole list.
     */
    BroadcastReceiver mUpdatedBadgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(ACTION_UPDATED_FAVORITE_BADGE)) {
                refreshFavorite();
            } else if (intent.getAction().equalsIgnoreCase(ACTION_UPDATED_DOWNLOADING_BADGE)) {
                refreshDownloaded();
            }
        }
    };

    /**
     * A host that does not implement SectionListener is caught here, so mSectionListener simply
     * stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mSectionListener = (SectionListener) context;
        } catch (ClassCastException e) {
            new IllegalArgumentException("Activity must implement SectionListener " + context);
        }
    }

    /**
     * Steps run in a fixed order: views are looked up, the initial selection is computed and then
     * restored from state, the adapter is built with that position, and sorting runs before the
     * asynchronous load() fills the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);


        mToolbar = view.findViewById(R.id.toolbar);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mBoxLogin = view.findViewById(R.id.box_login);
        mBoxLogout = view.findViewById(R.id.box_logout);
        mBtnSortCount = view.findViewById(R.id.btn_sort_count);
        mBtnSortAlphabet = view.findViewById(R.id.btn_sort_alphabet);
        mProgressBar = view.findViewById(R.id.progress);
        mRlProgressBar = view.findViewById(R.id.rlProgress);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);

        prefHelper = new PrefHelper(getActivity(), "main");

        // Example: with subscribe or PRO shown and SUBSCRIBED_STATUS 1, the position becomes 3;
        // with either shown and status not 1, it stays 4; with neither shown, it becomes 3.
        if (ConfigHelper.isShowSubscribe() || ConfigHelper.isShowPRO()) {
            if (FonApplication.SUBSCRIBED_STATUS == 1) {
                positionMenu = 3;
            }
        } else {
            positionMenu = 3;
        }

        // positionMenu is 3 or 4 at this point, so the saved value replaces it, falling back to 3
        // when the key is missing.
        if (savedInstanceState != null) {
            currentSort = savedInstanceState.getInt(STATE_ACTIVE_SORT_BTN, currentSort);
            if (positionMenu != 0) {
                positionMenu = savedInstanceState.getInt(STATE_POSITION_MENU, 3);
            }
        }

        // With the settings menu disabled, the sort buttons are hidden and the scrollbar is
        // removed; setup() also disables pull-to-refresh in this case.
        if (!ConfigHelper.isEnableSettingsMenu()) {

            view.findViewById(R.id.btn_sort_alphabet).setVisibility(View.GONE);
            view.findViewById(R.id.btn_sort_count).setVisibility(View.GONE);
            mRecyclerView.setScrollBarSize(0);
        }

        mLinearLayoutManager = new LinearLayoutManager(getActivity());

        // Menu clicks go to MainActivity.selectMenuItem; any exception, including a failed cast
        // for another host type, is swallowed.
        mAdapter = new SectionAdapter(getActivity(), this, positionMenu, mLinearLayoutManager, new SectionAdapter.OnMenuClickListener() {
            @Override
            public void onSelectMenuItem(View view) {
                try {
                    ((MainActivity) getActivity()).selectMenuItem(view);
                } catch (Exception e) {

                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mBtnSortCount.setOnClickListener(mSortListener);
        mBtnSortAlphabet.setOnClickListener(mSortListener);

        // Tints the buttons and orders the still-empty adapter; load() sorts again once cached
        // data arrives.
        updateSortBtns();
        sortMenu();

        // Returns at once; the adapter is filled later in onPostExecute.
        load();


        // Registered on the activity for the view's lifetime and unregistered in onDestroyView.
        IntentFilter intentFilter = new IntentFilter(ACTION_UPDATED_FAVORITE_BADGE);
        intentFilter.addAction(ACTION_UPDATED_DOWNLOADING_BADGE);
        getActivity().registerReceiver(mUpdatedBadgeReceiver, intentFilter);
        setup();
        return view;
    }


    /**
     * Pull-to-refresh reloads the menu. When the settings menu is enabled, each touch enables
     * pulling only if item 0 is fully visible, so a pull mid-list scrolls instead of refreshing.
     * Returning false lets the RecyclerView still handle the touch.
     */
    private void setup() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMenu();
            }
        });

        if (ConfigHelper.isEnableSettingsMenu()) {
            mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mSwipeRefreshLayout.setEnabled(mLinearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                    return false;
                }
            });
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Shows the overlay, then reloads from the database; load() decides whether a network fetch
     * follows.
     */
    private void refreshMenu() {
        showProgress();
        load();
    }

    /**
     * Stops the swipe spinner and disables pulling, so the overlay is the only indicator and no
     * second refresh can start while loading.
     */
    private void showProgress() {
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(false);
        mRlProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Re-enables pulling only when the settings menu is enabled, matching what setup() allows.
     */
    private void hideProgress() {
        mRlProgressBar.setVisibility(View.GONE);
        if (ConfigHelper.isEnableSettingsMenu()) {
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so a logged-in user's menu reloads every time the fragment returns.
        updateLoginPanel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_ACTIVE_SORT_BTN, currentSort);
        // Saves the adapter's current selection rather than the positionMenu field, so a selection
        // made by the user survives recreation.
        outState.putInt(STATE_POSITION_MENU, mAdapter.getSelectedPosition());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver throws if the receiver is not registered; that exception is ignored
        // here.
        try {
            getActivity().unregisterReceiver(mUpdatedBadgeReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Removes cached rows whose count is above -1 and reloads; if no rows remain, load() fetches
     * from the server.
     */
    public void clearAndLoadNewMenuData() {
        try {
            new Delete().from(Section.class).where("count > -1").execute();
        } catch (SQLiteException e) {
        }

        refreshMenu();
    }

    /**
     * Reads every Section row off the main thread; onPostExecute runs on the main thread and does
     * nothing if the fragment was detached during the query.
     */
    private void load() {
        new AsyncTask<Void, Void, List<Section>>() {
            @Override
            protected List<Section> doInBackground(Void... voids) {
                return new Select().from(Section.class).execute();
            }

            @Override
            protected void onPostExecute(List<Section> data) {
                super.onPostExecute(data);
                if (getActivity() != null) {
                    // Icons for type 4 and type 3 rows are resolved from the current theme's
                    // attributes at display time.
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getType() == 4) {
                            data.get(i).setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_best));
                        }
                        if (data.get(i).getType() == 3) {
                            if (!ConfigHelper.isEnableSettingsMenu()) {
                                data.get(i).setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_new));
                            } else {
                                data.get(i).setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_new));
                            }
                        }
                    }

                    // The adapter is cleared and the fixed entries are added in this order: pro
                    // (type 6), premium (type 5), favorite (type 1), downloaded (type 2).
                    // refreshFavorite and refreshDownloaded depend on this order: with a leading
                    // pro or premium entry, favorite is index 1 and downloaded is index 2.
                    mAdapter.clear();

                    Section mSectionPro = new Section();
                    mSectionPro.setCount(0);
                    mSectionPro.setIcon(R.drawable.ic_action_premium_white);
                    mSectionPro.setType(6);
                    mSectionPro.setRzr(getString(R.string.menu_pro));
                    // The pro entry is added only when this is not the pro version, subscribe is
                    // not shown, the settings menu is enabled and PRO is shown.
                    if (!ConfigHelper.isProVersion() && !ConfigHelper.isShowSubscribe()) {
                        if (ConfigHelper.isEnableSettingsMenu() && ConfigHelper.isShowPRO()) {
                            mAdapter.addData(mSectionPro);
                        }
                    }

                    Section mSectionPremium = new Section();
                    mSectionPremium.setCount(0);
                    mSectionPremium.setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_premium));
                    mSectionPremium.setType(5);
                    mSectionPremium.setRzr(getString(R.string.section_premium));
                    // The premium entry is added only when subscribe is shown and
                    // SUBSCRIBED_STATUS is not 1.
                    if (ConfigHelper.isShowSubscribe() && FonApplication.SUBSCRIBED_STATUS != 1) {
                        mAdapter.addData(mSectionPremium);
                    }

                    Section mSectionFavorite = new Section();
                    mSectionFavorite.setCount(0);
                    mSectionFavorite.setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_favorite));
                    mSectionFavorite.setType(1);
                    mSectionFavorite.setRzr(getString(R.string.section_favorite));
                    mAdapter.addData(mSectionFavorite);

                    Section mSectionDownloaded = new Section();
                    mSectionDownloaded.setCount(1);
                    mSectionDownloaded.setIcon(ResourceUtils.getDrawableByAttrId(getContext(), R.attr.menu_icon_downloaded));
                    mSectionDownloaded.setType(2);
                    mSectionDownloaded.setRzr(getString(R.string.section_downloaded));
                    mAdapter.addData(mSectionDownloaded);

                    // No cached sections yet: fetch them from the server
                    if (data.size() == 0) {
                        updateSections(FonApplication.Lang);
                    } else {
                        // With cached rows present, the overlay is hidden and updateMenu may start
                        // a background refresh; its response later calls load() again, while the
                        // cached rows are shown and sorted now.
                        hideProgress();
                        updateMenu();
                        mAdapter.addData(data);
                        sortMenu();
                    }
                    // Redraws the whole list because both the cleared and the appended items
                    // changed.
                    mAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    public void updateAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike load(), this variant always adds the premium entry, uses the premium icon for type 4
     * rows and leaves the progress overlay alone. After rebuilding, it reports config to the
     * listener and clicks the item at positionMenu.
     */
    private void load(final Section config) {
        new AsyncTask<Void, Void, List<Section>>() {
            @Override
            protected List<Section> doInBackground(Void... voids) {
                return new Select().from(Section.class).execute();
            }

            @Override
            protected void onPostExecute(List<Section> data) {
                super.onPostExecute(data);
                if (getActivity() != null) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getType() == 4) {
                            data.get(i).setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_premium));
                        }
                        if (data.get(i).getType() == 3) {
                            if (!ConfigHelper.isEnableSettingsMenu()) {
                                data.get(i).setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_new));
                            } else {
                                data.get(i).setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_new));
                            }
                        }
                    }

                    mAdapter.clear();

                    Section mSectionPremium = new Section();
                    mSectionPremium.setCount(0);
                    mSectionPremium.setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_premium));
                    mSectionPremium.setType(5);
                    mSectionPremium.setRzr(getString(R.string.section_premium));
                    mAdapter.addData(mSectionPremium);

                    Section mSectionFavorite = new Section();
                    mSectionFavorite.setCount(0);
                    mSectionFavorite.setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_favorite));
                    mSectionFavorite.setType(1);
                    mSectionFavorite.setRzr(getString(R.string.section_favorite));
                    mAdapter.addData(mSectionFavorite);

                    Section mSectionDownloaded = new Section();
                    mSectionDownloaded.setCount(1);
                    mSectionDownloaded.setIcon(ResourceUtils.getDrawableByAttrId(getContext(), R.attr.menu_icon_downloaded));
                    mSectionDownloaded.setType(2);
                    mSectionDownloaded.setRzr(getString(R.string.section_downloaded));
                    mAdapter.addData(mSectionDownloaded);

                    if (data.size() == 0) {
                        updateSections(FonApplication.Lang);
                    } else {
                        updateMenu();
                        mAdapter.addData(data);
                        sortMenu();
                    }

                    sectionSelect(config);
                    // getChildAt counts attached views from the first visible row, so the child
                    // view matches adapter position positionMenu only while the list is scrolled
                    // to the top.
                    mAdapter.onItemClick(positionMenu, mRecyclerView.getChildAt(positionMenu));
                }
            }
        }.execute();
    }


    /**
     * Without network this hides any progress shown and returns before touching saved state.
     */
    private void updateSections(final String lang) {
        if (!NetworkUtils.isInternetConnection(getActivity())) {
            hideProgress();
            return;
        }

        // The language is stored before the request, so updateMenu compares against it even if the
        // request later fails.
        showProgress();
        prefHelper.saveString("menu_last_lang", lang);
        HttpHelper
                .getInstance()
                .getHttpService()
                .getSections(RequestHelper.getSectionData(lang, FonApplication.mLangDef), new Callback<SectionRes>() {
                    @Override
                    public void success(SectionRes data, Response response) {
                        // Config values are applied before the isAdded check, so they take effect
                        // even if the fragment is already gone.
                        try {
                            ConfigHelper.setNewAppRequest(data.getNewApp());
                            ConfigHelper.setAppRequest(data.getApp());
                            ConfigHelper.setPro(data.getPro());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Everything after this needs a context or string resources, so a detached
                        // fragment stops here.
                        if (!isAdded()) {
                            return;
                        }

                        try {
                            SettingsPref.saveDeveloperLink(getContext(), data.getDeveloper());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (data != null) {
                            if (data.getSort() != null) {
                                if (data.getSort().length > 0) {
                                    // Cached rows are wiped only when the response has a non-empty
                                    // sort list, so an empty or malformed response leaves the old
                                    // menu intact.
                                    new Delete().from(Section.class).execute();

                                    // Example: with the premium item enabled, nice 25 creates and
                                    // saves a section with count 25; nice 19 creates none.
                                    if (ConfigHelper.isShowPremiumItemMenu() && data.nice >= 20) {
                                        premiumSection = new Section();
                                        premiumSection.setRzr("nice");
                                        premiumSection.setTitle(getString(R.string.section_best));
                                        premiumSection.setCount(data.nice);
                                        premiumSection.setType(4);

                                        premiumSection.save();
                                    }

                                    // A count of 0 still creates the section; only negative counts
                                    // skip it.
                                    if (data.getNewCountItem() >= 0) {
                                        newSection = new Section();
                                        newSection.setRzr("new");
                                        newSection.setTitle(getString(R.string.menu_new));
                                        newSection.setCount(data.getNewCountItem());
                                        newSection.setType(3);

                                        newSection.save();
                                    }

                                    // Pick the default selected item depending on which extra sections are shown
                                    if (premiumSection != null
                                            || ConfigHelper.isEnableSettingsMenu()
                                            && ConfigHelper.isShowPRO()
                                            && !ConfigHelper.isProVersion()
                                            && ConfigHelper.getPro() != null
                                            ) {
                                        // && binds tighter than ||. Example: with the settings
                                        // menu disabled, a premium section and a new section, the
                                        // position becomes 3. With the settings menu enabled and
                                        // premiumSection non-null, the inner test fails and
                                        // positionMenu keeps its value. When the outer test fails,
                                        // it becomes 2.
                                        if (!ConfigHelper.isEnableSettingsMenu() && newSection != null
                                                || ConfigHelper.isEnableSettingsMenu() && premiumSection == null) {
                                            positionMenu = 3;
                                            mAdapter.setSelectedPosition(positionMenu);
                                        }
                                    } else {
                                        positionMenu = 2;
                                        mAdapter.setSelectedPosition(positionMenu);
                                    }


                                    // The domain is saved first so that fetch() works from the new
                                    // value.
                                    FonApplication.getInstance().mDomain.saveDomain(getActivity(), data.domain);
                                    FonApplication.getInstance().mDomain.fetch(getActivity());
                                    AdsHelper.handleAdsSettings(getActivity(), data.getAdMob(), data.getAdShow(), data.getAdStop());

                                    // -1 means no start time is stored yet, so the server time is
                                    // written only on the first successful response.
                                    if (prefHelper.getLong("app_time_running", -1) == -1) {
                                        prefHelper.saveLong("app_time_running", data.getUtime());
                                        FonApplication.TIME_APP_RUNNING = data.getUtime();
                                    }


                                    // All server sections are saved in one transaction;
                                    // endTransaction in finally closes it even if a save throws,
                                    // and without setTransactionSuccessful the saves are rolled
                                    // back.
                                    try {
                                        ActiveAndroid.beginTransaction();
                                        for (Section s : Arrays.asList(data.getSort())) {
                                            s.save();
                                        }
                                        ActiveAndroid.setTransactionSuccessful();
                                    } finally {
                                        ActiveAndroid.endTransaction();
                                    }

                                    // This timestamp feeds updateMenu's one-minute staleness
                                    // check.
                                    prefHelper.saveLong("menu_last_updated", System.currentTimeMillis());
                                    prefHelper.saveInt("current_version", data.getVersion());
                                    prefHelper.saveInt("noads", data.getNoads());

                                    // A rate value of 1 marks the app as needing a rating prompt
                                    // and resets the flag recording that it was rated.
                                    if (data.getRate() == 1) {
                                        FonApplication.mNeedRate = true;
                                        RateAppHelper.setWasntRate();
                                    }

                                    EventBus.getDefault().post(new CheckNewVersionMessageEvent());


                                    FonApplication.mReserv = data.getRezerv();

                                    // Ad visibility is refreshed only when the host is
                                    // MainActivity.
                                    if (getActivity() != null) {
                                        if (getActivity() instanceof MainActivity) {
                                            ((MainActivity) getActivity()).showOrHideAdsIfNeed();
                                        }
                                    }

                                    // The table now has rows, so load() takes the cached branch.
                                    // Its updateMenu sees menu_last_updated written just now and
                                    // the stored language, so it starts no further request.
                                    load();

                                    hideProgress();
                                }
                            }
                        }
                        // A null or empty sort list ends the request too.
                        hideProgress();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure only the overlay is hidden; the cached menu and preferences
                        // stay as they were.
                        hideProgress();
                    }
                });
    }

    /**
     * When User.getAuth returns an empty string, the login box is shown. Otherwise the logout box
     * is shown and the menu is reloaded.
     */
    public void updateLoginPanel() {
        if (User.getAuth(getContext()).equals("")) {
            mBoxLogin.setVisibility(View.VISIBLE);
            mBoxLogout.setVisibility(View.GONE);
        } else {
            mBoxLogin.setVisibility(View.GONE);
            mBoxLogout.setVisibility(View.VISIBLE);
            load();
        }
    }

    @Override
    public void sectionSelect(Section config) {
        if (mSectionListener != null)
            mSectionListener.sectionSelect(config);
    }

    /**
     * Both sort buttons share this listener; the clicked button's id becomes the active sort.
     */
    View.OnClickListener mSortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            currentSort = v.getId();
            updateSortBtns();
            sortMenu();
        }
    };

    /**
     * Any id other than the two sort buttons leaves the order as it is; the list always scrolls
     * back to the top.
     */
    private void sortMenu() {
        if (currentSort == R.id.btn_sort_alphabet) {
            mAdapter.sortByAZ();
        } else if (currentSort == R.id.btn_sort_count) {
            mAdapter.sortByCount();
        }

        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Any id other than the alphabet button is shown as the count sort being active.
     */
    private void updateSortBtns() {
        if (currentSort == R.id.btn_sort_alphabet) {
            activeBtnSortAlphabet();
        } else {
            activeBtnSortCount();
        }
    }

    /**
     * The active button gets the accent color, or the dark-theme accent when the theme id is not
     * 0; the other button is tinted white.
     */
    private void activeBtnSortCount() {
        if (FonApplication.getInstance().getCurrentThemeId() == 0) {
            DrawableUtils.setTint(getActivity(), R.color.accent, mBtnSortCount);
        } else {
            DrawableUtils.setTint(getActivity(), R.color.accentDarkTheme, mBtnSortCount);
        }
        DrawableUtils.setTint(getActivity(), R.color.white, mBtnSortAlphabet);
    }

    private void activeBtnSortAlphabet() {
        if (FonApplication.getInstance().getCurrentThemeId() == 0) {
            DrawableUtils.setTint(getActivity(), R.color.accent, mBtnSortAlphabet);
        } else {
            DrawableUtils.setTint(getActivity(), R.color.accentDarkTheme, mBtnSortAlphabet);
        }
        DrawableUtils.setTint(getActivity(), R.color.white, mBtnSortCount);
    }

    /**
     * Example: an update 90 s ago (over 60,000 ms) is outdated, while one 30 s ago in the same
     * language is not. A missing timestamp defaults to 0, so it is always outdated, and a missing
     * language defaults to "en". With no network, nothing is fetched.
     */
    private void updateMenu() {
        long lastUpdated = prefHelper.getLong("menu_last_updated", 0);
        boolean isOutdated = System.currentTimeMillis() - lastUpdated > 60 * 1000;
        boolean isRightLanguage = FonApplication.Lang.equalsIgnoreCase(prefHelper.getString("menu_last_lang", "en"));
        isOutdated = !isRightLanguage || isOutdated;
        if (isOutdated) {
            if (!NetworkUtils.isInternetConnection(getActivity())) {
                return;
            }
            updateSections(FonApplication.Lang);
        }
    }

    /**
     * Favorite sits at index 1 when load() added a leading pro or premium entry and at index 0
     * otherwise; these conditions match the ones load() uses to add those entries.
     */
    public void refreshFavorite() {
        if (ConfigHelper.isShowSubscribe() || ConfigHelper.isShowPRO()) {
            if (ConfigHelper.isShowSubscribe() && FonApplication.SUBSCRIBED_STATUS != 1
                    || !ConfigHelper.isShowSubscribe() && !ConfigHelper.isProVersion() && ConfigHelper.isEnableSettingsMenu()) {
                mRecyclerView.getAdapter().notifyItemChanged(1);
            } else {
                mRecyclerView.getAdapter().notifyItemChanged(0);
            }
        } else {
            mRecyclerView.getAdapter().notifyItemChanged(0);
        }
    }

    /**
     * Same conditions as refreshFavorite; downloaded is one row later, at index 2 or 1.
     */
    public void refreshDownloaded() {
        if (ConfigHelper.isShowSubscribe() || ConfigHelper.isShowPRO()) {
            if (ConfigHelper.isShowSubscribe() && FonApplication.SUBSCRIBED_STATUS != 1
                    || !ConfigHelper.isShowSubscribe() && !ConfigHelper.isProVersion() && ConfigHelper.isEnableSettingsMenu()) {
                mRecyclerView.getAdapter().notifyItemChanged(2);
            } else {
                mRecyclerView.getAdapter().notifyItemChanged(1);
            }
        } else {
            mRecyclerView.getAdapter().notifyItemChanged(1);
        }
    }

    /**
     * Events are received only between onStart and onStop; each register here has a matching
     * unregister in onStop.
     */
    @Override
    public void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Only a false flag is passed to the adapter; a true flag just triggers a full redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateMenu event) {
        if (event.isNewVersion() == false) {
            mAdapter.setNewVersion(event.isNewVersion());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A RefreshMenu event clears cached sections and reloads, the same as clearAndLoadNewMenuData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMenu event) {
        clearAndLoadNewMenuData();
    }

}
