/*
 * Sends a fixed gesture event to the observer on a timer. startService schedules mTestRunner 2 s
 * later, each run sends event 1 and reschedules itself, and stopService ends the chain by removing
 * the pending run.
 */
package com.samsung.android.app.gestureservice;

import android.os.Handler;

import com.samsung.android.service.gesture.GestureEvent;

import java.util.ArrayList;
import java.util.List;

public class TestGestureProvider implements GestureProviderInterface {
    public static final String NAME = "test_provider";

    private IGestureEventObserver mGestureEventObserver;

    private Handler mTestHandler = new Handler();
    private static final int DELAY_IN_MILLISECONDS = 2000;

    public TestGestureProvider(IGestureEventObserver observer) {
        mGestureEventObserver = observer;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public List<Integer> getSupportedGestures() {
        // The only code listed is 1, the same code notifyEvent sends.
        List<Integer> list = new ArrayList<Integer>();
        list.add(1);
        return list;
    }

    @Override
    public void startService() {
        mTestHandler.postDelayed(mTestRunner, DELAY_IN_MILLISECONDS);
    }

    @Override
    public void stopService() {
        // Because each run posts the next one, removing the single pending callback stops all
        // later events.
        mTestHandler.removeCallbacks(mTestRunner);
    }

    @Override
    public void serviceStatusChanged() {
    }

    // Emits a test event repeatedly until stopService() is called.
    private Runnable mTestRunner = new Runnable() {
        @Override
        public void run() {
            notifyEvent();
            mTestHandler.postDelayed(mTestRunner, DELAY_IN_MILLISECONDS);
        }
    };

    private void notifyEvent() {
        // A fresh event is built for each run and handed to the observer; it is not recycled here.
        GestureEvent event = new GestureEvent();
        event.setEvent(1);
        event.setProvider(getName());
        mGestureEventObserver.updateEvent(event);
    }
}
