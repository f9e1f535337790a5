package ru.pelvaFen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.stubserver.StubServer;

/**
 * Starts the stub server before each test and points the app at it; stops it after. idleUntil
 * waits for what the app gets back from it on the main looper.
 */
public class StubServerRule extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() throws IOException {
        server = StubServer.start();
        HttpHelper.BASE_URL = server.url();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Idles the main looper every 20 ms until done holds or the steps run out. */
    public static void idleUntil(int steps, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
