// Stand-in for the Google Analytics library (com.google.android.gms.analytics): a tracker for one property id.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    public static final String TRACKING_ID = "&tid";
    public static final String SCREEN_NAME = "&cd";
    public static final String ADVERTISING_ID_COLLECTION = "&ate";

    private final String trackingId;
    private String screenName;
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    /** Kept on the tracker and added to every later hit. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put(TRACKING_ID, trackingId);
        if (screenName != null) {
            hit.put(SCREEN_NAME, screenName);
        }
        hit.put(ADVERTISING_ID_COLLECTION, advertisingIdCollection ? "1" : "0");
        hit.putAll(params);
        // Here the finished hit only goes to GoogleAnalytics.record; the library's Tracker instead
        // dispatches hits to the Google Analytics servers.
        GoogleAnalytics.record(Collections.unmodifiableMap(hit));
    }
}
