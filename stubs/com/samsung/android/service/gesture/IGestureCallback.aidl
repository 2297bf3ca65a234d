// Stand-in of the vendor platform's gesture service: the binder a client app hands to
// IGestureService.registerCallback, on which GestureService delivers each gesture.
package com.samsung.android.service.gesture;

import com.samsung.android.service.gesture.GestureEvent;

interface IGestureCallback {
    void gestureCallback(in GestureEvent event);
}
