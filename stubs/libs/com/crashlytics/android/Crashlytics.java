// Stand-in for the Crashlytics library (com.crashlytics.android): reports go to the log and to static fields.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    /** Throwables given to logException, in order. */
    public static final List<Throwable> loggedExceptions = Collections.synchronizedList(new ArrayList<Throwable>());
    /** Messages given to log, in order. */
    public static final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    /** Keys and values given to setString; a later value replaces the earlier one. */
    public static final Map<String, String> strings = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** The last value given to setUserIdentifier. */
    public static volatile String userIdentifier;

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
        loggedExceptions.add(throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message == null ? "null" : message);
        logs.add(message);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
        strings.put(key, value);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user " + identifier);
        userIdentifier = identifier;
    }
}
