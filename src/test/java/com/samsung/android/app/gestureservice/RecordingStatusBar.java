/*
 * Robolectric shadow that records StatusBarManager icons into a static map: setIcon overwrites the
 * slot's drawable id and removeIcon deletes it, so a missing key means no icon. The map is shared
 * by every instance and test, so a test must clear it first.
 */
package com.samsung.android.app.gestureservice;

import android.app.StatusBarManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatusBarManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the icons that the service sets on the status bar, slot to drawable id.
 */
@Implements(StatusBarManager.class)
public class RecordingStatusBar extends ShadowStatusBarManager {
    static final Map<String, Integer> sIcons = new HashMap<String, Integer>();

    @Implementation
    protected void setIcon(String slot, int iconId, int iconLevel, String contentDescription) {
        sIcons.put(slot, iconId);
    }

    @Implementation
    protected void removeIcon(String slot) {
        sIcons.remove(slot);
    }
}
