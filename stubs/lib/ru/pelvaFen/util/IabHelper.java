/*
 * Stand-in for the in-app billing helper (talks to the store's billing service, which is not here):
 * setup always succeeds, and a subscription purchase answers not bought unless a test has called
 * setAnswerBought(true).
 */
package ru.pelvaFen.util;

import android.app.Activity;
import android.content.Context;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private static boolean sAnswerBought;

    public IabHelper(Context context) {
    }

    /** For tests only: makes later purchases answer bought (true) or not bought (false). */
    public static void setAnswerBought(boolean bought) {
        sAnswerBought = bought;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener) {
        if (sAnswerBought) {
            listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Bought " + sku), new Purchase());
        } else {
            listener.onIabPurchaseFinished(new IabResult(IabResult.USER_CANCELED, "Not bought"), null);
        }
    }
}
