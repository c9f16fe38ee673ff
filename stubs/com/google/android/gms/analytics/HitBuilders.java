// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics), which no served
// registry holds: builders that collect a hit's fields into the map Tracker.send takes.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        private final Map<String, String> fields = new HashMap<>();

        public ScreenViewBuilder setProductAction(ProductAction action) {
            fields.putAll(action.getFields());
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class EventBuilder {

        private final Map<String, String> fields = new HashMap<>();

        public EventBuilder setCategory(String category) {
            // Keys here are plain names, and no hit type is added. The real builders use keys such
            // as &ec and set &t.
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }
}
