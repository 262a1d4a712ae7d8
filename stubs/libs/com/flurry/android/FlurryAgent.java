// Stand-in for the Flurry analytics library (com.flurry.android): sessions and events go to the log and to static lists.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    /** Names of the logged events, in order. */
    public static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<String>());
    /** Simple class names of the contexts that started a session, in order. */
    public static final List<String> startedSessions = Collections.synchronizedList(new ArrayList<String>());
    /** Simple class names of the contexts that ended a session, in order. */
    public static final List<String> endedSessions = Collections.synchronizedList(new ArrayList<String>());

    private static volatile String apiKey;

    private FlurryAgent() {
    }

    /** The key given to Builder.build, or null before it. */
    public static String getApiKey() {
        return apiKey;
    }

    public static void onStartSession(Context context) {
        String name = context.getClass().getSimpleName();
        Log.i(TAG, "session start " + name);
        startedSessions.add(name);
    }

    public static void onEndSession(Context context) {
        String name = context.getClass().getSimpleName();
        Log.i(TAG, "session end " + name);
        endedSessions.add(name);
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event " + eventId);
        loggedEvents.add(eventId);
    }

    public static class Builder {
        public void build(Context context, String apiKey) {
            FlurryAgent.apiKey = apiKey;
            Log.i(TAG, "initialized for " + context.getPackageName());
        }
    }
}
