/*
 * Checks the menu of the main screen, read row by row from its SectionAdapter. Three fixed rows
 * come first, then "New" and the server's sections with wallpaper counts, which two buttons sort
 * by name or by count. Fetched sections are cached. A second open within a minute in the same
 * language shows the old counts, while a language change or a stale timestamp reloads them. With
 * the server down only the fixed rows remain, and config flags can drop the Premium row and move
 * the selection.
 */
package ru.pelvaFen.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.StubServerRule;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.adapters.SectionAdapter;
import ru.pelvaFen.ui.events.RefreshMenu;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        // Lang and SUBSCRIBED_STATUS are static and some tests change them, so each test starts
        // from English and status 0.
        FonApplication.Lang = "en";
        FonApplication.SUBSCRIBED_STATUS = 0;
    }

    private MainActivity activity;

    /** Opens the main screen and waits until its menu has more than the fixed rows, or 5 s. */
    private MainActivity open() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubServerRule.idleUntil(250, () -> adapter() != null && adapter().getItemCount() > 3);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The fifth row, the first server section, once it reads as expected or after 5 s. */
    private String firstSection(String expected) throws InterruptedException {
        // Index 4 skips the three fixed rows and "New".
        StubServerRule.idleUntil(250, () -> rows().get(4).equals(expected));
        return rows().get(4);
    }

    private RecyclerView list() {
        return activity == null ? null : activity.findViewById(R.id.recycler_view);
    }

    private SectionAdapter adapter() {
        return list() == null ? null : (SectionAdapter) list().getAdapter();
    }

    /** Each row as "name" or "name:count", as the adapter binds it. */
    @SuppressWarnings("unchecked")
    private List<String> rows() {
        RecyclerView.Adapter adapter = adapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder per position, with view type 0, is bound as the RecyclerView would
            // bind it, so rows can be read without layout or scrolling.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list(), 0);
            adapter.bindViewHolder(holder, i);
            String count = ((TextView) holder.itemView.findViewById(R.id.txt_count)).getText().toString();
            // An empty count text means the row shows no count, as with the fixed rows.
            rows.add(((TextView) holder.itemView.findViewById(R.id.txt_name)).getText() + (count.isEmpty() ? "" : ":" + count));
        }
        return rows;
    }

    @Test
    public void listsTheFixedRowsAndTheServersSectionsAndSortsThem() throws Exception {
        open();
        assertEquals(Arrays.asList("Premium", "Favorite", "Downloaded", "New:5",
                "Animals:3", "Cars:2", "Nature:4", "Space:1"), rows());
        // Position 3, the "New" row, is selected by default.
        assertEquals(3, adapter().getSelectedPosition());

        activity.findViewById(R.id.btn_sort_count).performClick();
        // Sorting by count reorders only the server sections: 4, 3, 2, 1. The fixed rows and "New"
        // stay on top.
        assertEquals(Arrays.asList("Premium", "Favorite", "Downloaded", "New:5",
                "Nature:4", "Animals:3", "Cars:2", "Space:1"), rows());
        activity.findViewById(R.id.btn_sort_alphabet).performClick();
        assertEquals("Animals:3", rows().get(4));
    }

    @Test
    public void theCacheIsKeptForAMinuteInTheSameLanguage() throws Exception {
        open();
        stub.server.addWallpaper("2001", "space", 1, 0);
        open();
        // The sleep and the idle give a late reload time to land. Still reading Space:1 afterwards
        // shows the cached list was used.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Space:1", rows().get(7));

        FonApplication.Lang = "ru";
        open();
        // Changing the language forces a reload even within the minute.
        assertEquals("Животные:3", firstSection("Животные:3"));

        FonApplication.Lang = "en";
        // The stored language is set back to English so that only the age triggers the reload: 61
        // s against a one-minute limit.
        new PrefHelper(RuntimeEnvironment.getApplication(), "main").saveString("menu_last_lang", "en");
        new PrefHelper(RuntimeEnvironment.getApplication(), "main").saveLong("menu_last_updated", System.currentTimeMillis() - 61000);
        open();
        assertEquals("Animals:3", firstSection("Animals:3"));
        // The reload picks up the wallpaper added earlier, so Space goes from 1 to 2.
        assertEquals("Space:2", rows().get(7));
    }

    @Test
    public void withTheServerDownOnlyTheFixedRowsShow() throws Exception {
        stub.server.stop();
        open();
        assertEquals(Arrays.asList("Premium", "Favorite", "Downloaded"), rows());
        // The progress view must be hidden once the failed load ends.
        assertEquals(View.GONE, activity.findViewById(R.id.rlProgress).getVisibility());

        // offline, a menu refresh that empties the cache finds nothing to load
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        EventBus.getDefault().post(new RefreshMenu());
        // Polls until the refresh hides the progress view again.
        StubServerRule.idleUntil(250, () -> activity.findViewById(R.id.rlProgress).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.rlProgress).getVisibility());
    }

    @Test
    public void theSelectedRowAndTheFixedRowsFollowTheConfig() throws Exception {
        FonApplication.SUBSCRIBED_STATUS = 1;
        ConfigHelper.setAppRequest("com.example.unknown");
        open();
        // With these two settings Premium is not listed, so Favorite comes first and "New" moves
        // to position 2.
        assertEquals(Arrays.asList("Favorite", "Downloaded", "New:5"), rows().subList(0, 3));
        assertEquals(2, adapter().getSelectedPosition());
    }
}
