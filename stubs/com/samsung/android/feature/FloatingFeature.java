/*
 * Stand-in of the vendor platform's device feature flags, which can't be had here: a feature is
 * enabled when the system property of its name is true, and disabled when it is unset.
 */
package com.samsung.android.feature;

import android.os.SystemProperties;

public class FloatingFeature {
    private static FloatingFeature sInstance;

    public static synchronized FloatingFeature getInstance() {
        if (sInstance == null) {
            sInstance = new FloatingFeature();
        }
        return sInstance;
    }

    public boolean getEnableStatus(String name) {
        return SystemProperties.getBoolean(name, false);
    }
}
