// Attribution service stand-in (Kochava tracker): it keeps the configuration and sends nothing.
package com.kochava.base;

import android.content.Context;

public final class Tracker {
    private static Configuration configuration = null;

    public static void configure(Configuration config) {
        configuration = config;
    }

    public static boolean isConfigured() {
        return configuration != null;
    }

    public static final class Configuration {
        private final Context context;
        private String appGuid = null;

        public Configuration(Context context) {
            this.context = context.getApplicationContext();
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }
    }
}
