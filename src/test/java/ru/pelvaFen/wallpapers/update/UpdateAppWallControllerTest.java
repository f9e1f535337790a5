/*
 * Checks the update reminder. While MainActivity is set up, a CheckNewVersionMessageEvent leads to
 * one "Please update the app" note linking to the app's store page, and a second event for the
 * same version posts nothing. Run directly for a package whose latest version is below the
 * installed one, the controller posts nothing.
 */
package ru.pelvaFen.wallpapers.update;

import static org.junit.Assert.assertEquals;
import static ru.pelvaFen.wallpapers.newapp.NewAlarmReceiverTest.notes;
import static ru.pelvaFen.wallpapers.newapp.NewAlarmReceiverTest.tapped;

import android.app.Application;
import android.app.Notification;
import android.content.ContextWrapper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import ru.pelvaFen.StubServerRule;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.events.CheckNewVersionMessageEvent;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppWallControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Test
    public void menuFetchNotesAHigherVersionOncePerVersion() throws Exception {
        // The activity must be set up for the event posted next to be handled.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        EventBus.getDefault().post(new CheckNewVersionMessageEvent());
        List<Notification> shown = notes(app, true);
        assertEquals(1, shown.size());
        assertEquals("Please update the app", shown.get(0).extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals("market://details?id=ru.pelvaFen", tapped(shown.get(0)));

        EventBus.getDefault().post(new CheckNewVersionMessageEvent());
        // The same version is not announced twice.
        assertEquals(0, notes(app, false).size());
        // The activity is torn down before the controller is run on its own.
        main.pause().stop().destroy();

        // An app whose latest version (17) is below the installed one (303).
        new UpdateAppWallController(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.fon";
            }
        }).execute();
        assertEquals(0, notes(app, false).size());
    }
}
