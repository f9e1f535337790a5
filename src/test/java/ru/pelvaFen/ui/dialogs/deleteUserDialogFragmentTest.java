/*
 * Checks the delete-account dialog against a stub server. clickDelete shows the dialog on a bare
 * activity, taps its delete button and waits for the toast that ends the request. On success the
 * toast reads delete_user_toast and the host activity finishes with result code 1111. The stored
 * login values and the first-start flag are reset, and the server no longer knows the user. On
 * failure only the error toast appears and the activity stays open. The third test turns the
 * screen between the tap and the answer, to show the result is still applied.
 */
package ru.pelvaFen.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.activeandroid.query.Select;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.StubServerRule;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;

@RunWith(RobolectricTestRunner.class)
public class deleteUserDialogFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The device identifier, used both to register the user with the stub server and to check
     * afterwards that the server dropped it.
     */
    private final String user = FonApplication.getInstance().getIdentificator();

    @Rule
    public final StubServerRule stub = new StubServerRule();

    /** Clicks delete; with turn, the screen turns before the answer comes. */
    private AppCompatActivity clickDelete(boolean turn) throws InterruptedException {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        deleteUserDialogFragment dialog = new deleteUserDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        // Idling the main looper lets the dialog's show transaction run, so getView is not null
        // when the button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.btn_delete).performClick();
        if (turn) {
            // recreate comes after the click, so the request is already running when the activity
            // and its fragment are rebuilt.
            controller.recreate();
        }
        // Polls until any toast exists. That is why tests that call this twice reset ShadowToast
        // first: an earlier toast would end the wait at once.
        StubServerRule.idleUntil(250, () -> ShadowToast.getTextOfLatestToast() != null);
        // A last idle runs main-thread work queued after the toast, such as finishing the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        // Both outcomes, success and error, must dismiss the dialog.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
        return activity;
    }

    @Test
    public void deletesAKnownUserAndWhatTheAppKeptForIt() throws Exception {
        // Fetching sections for this user makes the stub server know it, the state an account is
        // in before deletion.
        new URL(stub.server.url() + "/sections?user=" + user).openStream().close();
        PrefHelper prefs = new PrefHelper(app, "main");
        prefs.saveString("user", "u");
        prefs.saveString("auch", "a");
        prefs.saveString("email", "e@example.org");
        SettingsPref.setFirstStart(app, false);
        ImgObj liked = new ImgObj();
        liked.setId("1001");
        liked.save();
        // A second row with no id set. The checks below then show that exactly one of the two rows
        // stays, and that it has no sid.
        new ImgObj().save();

        AppCompatActivity activity = clickDelete(false);

        assertEquals(app.getString(R.string.delete_user_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // After a successful deletion the host activity must end with result code 1111.
        assertEquals(1111, shadowOf(activity).getResultCode());
        assertNull(prefs.getString("user", null));
        assertNull(prefs.getString("auch", null));
        assertNull(prefs.getString("email", null));
        assertTrue(SettingsPref.isFirstStart(app));
        List<ImgObj> left = new Select().from(ImgObj.class).execute();
        assertEquals(1, left.size());
        assertNull(left.get(0).getSid());
        assertFalse(stub.server.knowsUser(user));
    }

    @Test
    public void anUnknownUserOrNoServerShowsTheError() throws Exception {
        // No sections request was made first, so the server does not know the user and the dialog
        // shows the error.
        AppCompatActivity activity = clickDelete(false);
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ShadowToast.reset();
        // With the server stopped the request fails outright, and that must give the same error
        // toast.
        stub.server.stop();
        activity = clickDelete(false);
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anAnswerAfterTheScreenTurnedIsStillHandled() throws Exception {
        new URL(stub.server.url() + "/sections?user=" + user).openStream().close();
        SettingsPref.setFirstStart(app, false);
        // The returned activity is the one from before recreate, so only side effects are checked
        // here, not isFinishing.
        clickDelete(true);
        assertEquals(app.getString(R.string.delete_user_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(SettingsPref.isFirstStart(app));
        assertFalse(stub.server.knowsUser(user));

        ShadowToast.reset();
        stub.server.stop();
        clickDelete(true);
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
