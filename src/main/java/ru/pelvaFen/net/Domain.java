package ru.pelvaFen.net;

import android.content.Context;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * The image host that the server names in its menu answer.
 */
public class Domain {

    public String domain;

    /** Stores the host the server named; a null one leaves the stored host. */
    public void saveDomain(Context context, String domain) {
        if (domain != null) {
            new PrefHelper(context, "main").saveString("domain", domain);
        }
    }

    /** Takes the stored host into use. */
    public void fetch(Context context) {
        domain = new PrefHelper(context, "main").getString("domain", null);
    }
}
