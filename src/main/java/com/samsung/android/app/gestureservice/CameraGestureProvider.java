/*
 * Adapts the front-camera frame analysis in ImageProcessing into a gesture provider. startService
 * creates the ImageProcessing on first use and starts its preview, and stopService stops it. While
 * the preview runs, ImageProcessing passes each non-zero frame result back through notifyEvent.
 * notifyEvent turns that result into a GestureEvent and pushes it to the observer given at
 * construction.
 */
package com.samsung.android.app.gestureservice;

import android.util.Log;

import com.samsung.android.service.gesture.GestureEvent;

import java.util.ArrayList;
import java.util.List;

public class CameraGestureProvider implements GestureProviderInterface {
    public static final String NAME = "camera_provider";

    private IGestureEventObserver mGestureEventObserver;
    private ImageProcessing mImageProcessing;

    public CameraGestureProvider(IGestureEventObserver gestureEventObserver) {
        mGestureEventObserver = gestureEventObserver;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public List<Integer> getSupportedGestures() {
        ArrayList<Integer> gestures = new ArrayList<Integer>();
        gestures.add(3);
        gestures.add(4);
        return gestures;
    }

    @Override
    public void startService() {
        // The ImageProcessing instance is kept across stop and start; its stopPreview releases the
        // camera and startPreview reopens it, so a restart works without building a new one.
        if (mImageProcessing == null) {
            mImageProcessing = new ImageProcessing(this);
        }
        boolean ret = mImageProcessing.startPreview();

        if (ret == false) {
            Log.e(NAME, "Camera Open Error");
        }
    }

    @Override
    public void stopService() {
        if (mImageProcessing != null) {
            mImageProcessing.stopPreview();
        }
    }

    @Override
    public void serviceStatusChanged() {
    }

    /**
     * Only LEFT (2) and RIGHT (3) are reported, as event codes 0 and 1; NONE, COVER, WAVE and any
     * other value fall through and nothing reaches the observer.
     */
    void notifyEvent(int result) {
        GestureEvent event = new GestureEvent();
        if (result == ImageProcessing.LEFT) {
            event.setEvent(0);
            event.setProvider(getName());
            mGestureEventObserver.updateEvent(event);
        } else if (result == ImageProcessing.RIGHT) {
            event.setEvent(1);
            event.setProvider(getName());
            mGestureEventObserver.updateEvent(event);
        }
    }
}
