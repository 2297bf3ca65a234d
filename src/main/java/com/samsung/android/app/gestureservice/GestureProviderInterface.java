/*
 * Contract that each gesture source implements so a service can start, stop, name and query it,
 * and tell it that settings changed.
 */
package com.samsung.android.app.gestureservice;

import java.util.List;

public interface GestureProviderInterface {
    public void startService();

    public void stopService();

    public String getName();

    public List<Integer> getSupportedGestures();

    public void serviceStatusChanged();
}
