package ru.pelvaFen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.stubserver.StubPicasso;

/**
 * The start command (see README): launches the app's LAUNCHER activity in Robolectric as Android
 * would, with the stub server as the wallpaper server, and lets each activity it starts come up in
 * turn; for each screen it prints its class and visible texts and writes a PNG under
 * target/screens, then the notifications posted. -Dstarts=N starts the app N times (default 2: a
 * first start and a later one); -Dsplash=off starts with the splash disabled in SettingsPref. Not
 * part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubPicasso.install(app, stub.server);
        System.out.println("stub server: " + stub.server.url());
        if ("off".equals(System.getProperty("splash"))) {
            SettingsPref.setFirstStart(app, false);
            SettingsPref.disabledSplashScreen(app, true);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        int starts = Integer.getInteger("starts", 2);
        for (int s = 1; s <= starts; s++) {
            System.out.println("== start " + s);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int screen = 1; intent != null && screen < 10; screen++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                settle();
                File png = new File(dir, "start" + s + "-" + screen + "-" + type.getSimpleName() + ".png");
                View root = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                List<String> texts = new ArrayList<>();
                collectTexts(root, texts);
                System.out.println(type.getName() + (activity.isFinishing() ? " (finished)" : ""));
                System.out.println("  texts: " + texts);
                if (ShadowToast.getTextOfLatestToast() != null) {
                    System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                }
                System.out.println("  screenshot: " + png);
                ShadowToast.reset();
                intent = shadowOf(app).getNextStartedActivity();
            }
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification notification : shadowOf(nm).getAllNotifications()) {
                System.out.println("notification (" + notification.getChannelId() + "): "
                        + notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
            }
        }
    }

    /** Runs the main looper past the splash delay while background work and server calls finish. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
