/* Stand-in for Google Analytics hit builders (analytics service, not rebuilt): builds the hit's fields. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> mFields = new HashMap<String, String>();

        public EventBuilder setCategory(String category) {
            mFields.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mFields.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mFields.put("&el", label);
            return this;
        }

        /**
         * Unlike the Google Analytics builder, this stub adds no "&t" event hit type to the
         * fields.
         */
        public Map<String, String> build() {
            return new HashMap<String, String>(mFields);
        }
    }
}
