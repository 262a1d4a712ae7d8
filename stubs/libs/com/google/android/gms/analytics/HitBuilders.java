// Stand-in for the Google Analytics library (com.google.android.gms.analytics): builders of hit parameter maps.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static final String HIT_TYPE = "&t";
    public static final String EVENT_CATEGORY = "&ec";
    public static final String EVENT_ACTION = "&ea";
    public static final String EVENT_LABEL = "&el";

    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> params = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        protected T set(String key, String value) {
            if (value != null) {
                params.put(key, value);
            } else {
                params.remove(key);
            }
            return (T) this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(params);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set(HIT_TYPE, "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set(HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            return set(EVENT_CATEGORY, category);
        }

        public EventBuilder setAction(String action) {
            return set(EVENT_ACTION, action);
        }

        public EventBuilder setLabel(String label) {
            return set(EVENT_LABEL, label);
        }
    }
}
