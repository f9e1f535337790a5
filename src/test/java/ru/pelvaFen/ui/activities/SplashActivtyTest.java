/*
 * Checks how SplashActivty routes launches in Robolectric and what it stores about the screen. A
 * first start goes to DeviceActivity, which shows the measured size and leads on to MainActivity.
 * Later starts show the splash image and wait out a delay, unless the splash is disabled in
 * SettingsPref. Stored screen sizes are checked on start.
 */
package ru.pelvaFen.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ru.pelvaFen.R;
import ru.pelvaFen.helpers.SettingsPref;

@RunWith(RobolectricTestRunner.class)
public class SplashActivtyTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheDeviceScreenThenLaterStartsShowTheSplash() {
        // On a fresh install, the splash goes to DeviceActivity, clears the first-start flag and
        // stores a measured size at least 100 wide and no wider than it is tall.
        Robolectric.buildActivity(SplashActivty.class).setup();
        assertEquals("made in Ukraine", ShadowToast.getTextOfLatestToast());
        Intent device = nextStarted();
        assertEquals(DeviceActivity.class.getName(), device.getComponent().getClassName());
        assertFalse(SettingsPref.isFirstStart(app));
        int width = SettingsPref.getScreenWidth(app);
        int height = SettingsPref.getScreenHeigth(app);
        assertTrue(width >= 100 && height >= width);

        DeviceActivity deviceActivity = Robolectric.buildActivity(DeviceActivity.class, device).setup().get();
        String shown = ((TextView) deviceActivity.findViewById(R.id.txt_size)).getText().toString();
        assertTrue(shown, shown.contains(width + " x " + height));
        deviceActivity.findViewById(R.id.btn_next).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // On the second launch nothing starts at once. After the main looper idles for 1000 ms,
        // MainActivity opens, the splash finishes and the start count reads 2.
        SplashActivty splash = Robolectric.buildActivity(SplashActivty.class).setup().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.image)).getDrawable());
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(2, SettingsPref.getCountStart(app));
    }

    @Test
    public void disabledSplashOpensTheMainScreenAtOnce() {
        // With first start cleared and the splash disabled, MainActivity is started during setup
        // without any idling.
        SettingsPref.setFirstStart(app, false);
        SettingsPref.disabledSplashScreen(app, true);
        SplashActivty splash = Robolectric.buildActivity(SplashActivty.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("made in Ukraine", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedSizesUnder100AreReplacedAndOthersKept() {
        SettingsPref.setFirstStart(app, false);
        SettingsPref.disabledSplashScreen(app, true);
        // A stored width of 99 is under 100, so width and height both fall back to the real screen
        // size, even though the height of 2000 is not small; the search sizes of exactly 100 are
        // kept.
        SettingsPref.setScreenWidth(app, 99);
        SettingsPref.setScreenHeigth(app, 2000);
        SettingsPref.setScreenWidthForSearch(app, 100);
        SettingsPref.setScreenHeigthForSearch(app, 100);
        Robolectric.buildActivity(SplashActivty.class).setup();
        assertEquals(SettingsPref.getRealScreenWidth(app), SettingsPref.getScreenWidth(app));
        assertEquals(SettingsPref.getRealScreenHeigth(app), SettingsPref.getScreenHeigth(app));
        assertEquals(100, SettingsPref.getScreenWidthForSearch(app));
        assertEquals(100, SettingsPref.getScreenHeigthForSearch(app));
    }
}
