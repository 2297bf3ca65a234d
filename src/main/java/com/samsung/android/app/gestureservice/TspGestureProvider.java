/*
 * Turns a hover pass over the touch screen into swipe gestures. onInputEvent records the position
 * and time at hover enter. At hover exit it measures the displacement and elapsed time and, for a
 * fast enough and long enough pass, calls handleFlingEvent. That method picks the dominant axis
 * and direction and sends one GestureEvent to the observer. startService and stopService do
 * nothing, so events come only through onInputEvent.
 */
package com.samsung.android.app.gestureservice;

import android.content.Context;
import android.util.Log;
import android.view.InputEvent;
import android.view.MotionEvent;

import com.samsung.android.service.gesture.GestureEvent;

import java.util.ArrayList;
import java.util.List;

public class TspGestureProvider implements GestureProviderInterface {
    public static final String NAME = "tsp_provider";
    public static final String TAG = "TspGestureProvider";
    private IGestureEventObserver mGestureEventObserver;
    /**
     * A pass must move more than this many pixels on at least one axis and take less than
     * FLING_DURATION milliseconds.
     */
    private static final float FLING_DISTANCE = 100.0f;
    private static final float FLING_DURATION = 800.0f;

    public TspGestureProvider(IGestureEventObserver observer, Context context) {
        mGestureEventObserver = observer;
    }

    public void onInputEvent(InputEvent event) {
        // Precondition: the event must be a MotionEvent, because the cast is unchecked.
        MotionEvent motionEvent = (MotionEvent) event;

        if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            mHoverStartTime = motionEvent.getEventTime();
            mX = motionEvent.getX();
            mY = motionEvent.getY();
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            mHoverEndTime = motionEvent.getEventTime();
            float moveX = motionEvent.getX() - mX;
            float moveY = motionEvent.getY() - mY;
            Log.v(TAG, moveX + " " + moveY + " " + Float.toString(mHoverEndTime - mHoverStartTime));
            // Example: enter at (50,300) t=1000, exit at (260,320) t=1400 gives moveX 210 > 100
            // within 400 ms < 800, so a fling is sent.
            if ((Math.abs(moveX) > FLING_DISTANCE || Math.abs(moveY) > FLING_DISTANCE)
                    && (mHoverEndTime - mHoverStartTime) < FLING_DURATION) {
                handleFlingEvent(moveX, moveY);
            }
        }
    }

    private void handleFlingEvent(float moveX, float moveY) {
        // The larger absolute displacement picks the axis, and a tie goes vertical. In the
        // example, 210 > 20, so the pass is horizontal, and a positive moveX sends event 0
        // (right).
        if (Math.abs(moveX) > Math.abs(moveY)) {
            GestureEvent e = GestureEvent.obtain();
            e.setProvider(getName());
            if (moveX > 0) {
                e.setEvent(0);
                Log.v(TAG, "GESTURE_EVENT_SWEEP_RIGHT");
            } else {
                e.setEvent(1);
                Log.v(TAG, "GESTURE_EVENT_SWEEP_LEFT");
            }
            mGestureEventObserver.updateEvent(e);
            // The event is recycled right after updateEvent returns.
            e.recycle();
        } else {
            GestureEvent e = GestureEvent.obtain();
            e.setProvider(getName());
            // Screen y grows downward, so a positive moveY is a downward pass (event 4) and a
            // negative one is upward (event 3).
            if (moveY > 0) {
                e.setEvent(4);
                Log.v(TAG, "GESTURE_EVENT_SWEEP_DOWN");
            } else {
                e.setEvent(3);
                Log.v(TAG, "GESTURE_EVENT_SWEEP_UP");
            }
            mGestureEventObserver.updateEvent(e);
            e.recycle();
        }
    }

    /**
     * Set at hover enter and read at the following hover exit. They carry state between the two
     * events and are never reset.
     */
    private float mX, mY;
    private long mHoverStartTime;
    private long mHoverEndTime;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public List<Integer> getSupportedGestures() {
        List<Integer> list = new ArrayList<Integer>();
        list.add(7);
        list.add(9);
        list.add(10);
        return list;
    }

    @Override
    public void startService() {
    }

    @Override
    public void stopService() {
    }

    @Override
    public void serviceStatusChanged() {
    }

}
