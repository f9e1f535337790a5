package ru.pelvaFen.net.entities;

import android.content.Context;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * The signed-in account, kept in the "main" preferences ("user", "auch", "email").
 */
public class User {

    /** The account's auth key, or "" when nobody is signed in. */
    public static String getAuth(Context context) {
        return new PrefHelper(context, "main").getString("auch", "");
    }
}
