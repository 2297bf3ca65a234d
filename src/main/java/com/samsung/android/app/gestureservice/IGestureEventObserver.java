/*
 * Callback through which providers hand each recognized GestureEvent to the service.
 */
package com.samsung.android.app.gestureservice;

import com.samsung.android.service.gesture.GestureEvent;

public interface IGestureEventObserver {
    public void updateEvent(GestureEvent gestureEvent);
}
