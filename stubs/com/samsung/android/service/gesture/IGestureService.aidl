// Stand-in of the vendor platform's gesture service: the binder that GestureService returns from
// onBind, with the eight methods that its Stub implements.
package com.samsung.android.service.gesture;

import android.os.Bundle;
import android.view.InputEvent;

interface IGestureService {
    void sendInputEvent(in InputEvent event);

    void registerCallback(IBinder binder, String provider, String eventType, boolean supportLandscape);

    boolean unregisterCallback(IBinder binder, String provider);

    void resetGestureService(String name);

    void enable();

    void disable();

    List<String> getProviders();

    Bundle getProviderInfo(String provider);
}
