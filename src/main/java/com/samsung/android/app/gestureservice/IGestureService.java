/*
 * Queries a provider uses to read the display rotation and which gesture direction modes are
 * enabled.
 */
package com.samsung.android.app.gestureservice;

public interface IGestureService {
    public int getRotation();

    public boolean getVerticalStatus();

    public boolean getHorizontalStatus();

    public boolean getHorizontalWaveStatus();
}
