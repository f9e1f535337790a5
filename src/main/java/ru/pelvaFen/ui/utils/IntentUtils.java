package ru.pelvaFen.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that leave the app: a web page, an app's page in the store.
 */
public class IntentUtils {

    public static void openInBrowser(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), false);
    }

    public static void openAppInMarket(Context context, String packageName, boolean newTask) {
        start(context, getIntentForOpenAppInMarket(packageName), newTask);
    }

    /** The store page of a package. */
    public static Intent getIntentForOpenAppInMarket(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    private static void start(Context context, Intent intent, boolean newTask) {
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
