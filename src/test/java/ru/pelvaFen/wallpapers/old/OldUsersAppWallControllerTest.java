/*
 * Checks that the old-users controller posts "New wallpapers in the app" only when the server
 * reports added wallpapers. It posts at most once a day, with the day kept in the oldUsersDate
 * preference.
 */
package ru.pelvaFen.wallpapers.old;

import static org.junit.Assert.assertEquals;
import static ru.pelvaFen.wallpapers.newapp.NewAlarmReceiverTest.notes;

import android.app.Application;
import android.app.Notification;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.pelvaFen.StubServerRule;
import ru.pelvaFen.helpers.prefs.PrefHelper;

@RunWith(RobolectricTestRunner.class)
public class OldUsersAppWallControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Test
    public void notesOnlyWhenWallpapersWereAddedAndOnceADay() throws Exception {
        OldUsersAppWallController controller = new OldUsersAppWallController(app);
        controller.execute();
        // The stub server starts with no added wallpapers, so nothing is posted.
        assertEquals(0, notes(app, false).size());

        stub.server.addWallpaper("2001", "nature", 0, 0);
        controller.execute();
        List<Notification> shown = notes(app, true);
        assertEquals(1, shown.size());
        assertEquals("New wallpapers in the app", shown.get(0).extras.getString(Notification.EXTRA_SUB_TEXT));

        // Same day: no request, so the server still counts this wallpaper as new the next day.
        stub.server.addWallpaper("2002", "nature", 0, 0);
        controller.execute();
        assertEquals(0, notes(app, false).size());
        // A past date in oldUsersDate makes the next run count as a new day, so wallpaper 2002 is
        // reported now.
        new PrefHelper(app, "main").saveString("oldUsersDate", "01-01-2000");
        controller.execute();
        assertEquals(1, notes(app, true).size());
    }
}
