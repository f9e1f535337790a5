/*
 * Stand-in for Firebase Crashlytics (crash reporting, not rebuilt here): keeps the custom keys and
 * the user id in memory and sends nothing.
 */
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final Map<String, String> mKeys = new HashMap<>();
    private String mUserId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        mKeys.put(key, value);
    }

    public void setUserId(String id) {
        mUserId = id;
    }
}
