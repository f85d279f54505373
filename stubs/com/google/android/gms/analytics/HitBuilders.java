/*
 * Stand-in for Google Analytics' HitBuilders (not served by Maven Central): builds the hit as a
 * plain map of its fields.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class HitBuilder<T extends HitBuilder<T>> {
        protected final Map<String, String> fields = new HashMap<>();

        @SuppressWarnings("unchecked")
        protected T set(String name, String value) {
            fields.put(name, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
    }

    /**
     * This stub uses plain keys, unlike Google Analytics, which uses keys such as "&ec" and sets a
     * hit type.
     */
    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder setCategory(String category) {
            return set("category", category);
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }

        public EventBuilder setLabel(String label) {
            return set("label", label);
        }
    }
}
