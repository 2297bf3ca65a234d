/*
 * Robolectric tests of TspGestureProvider's hover fling detection. A hover enter followed by a
 * hover exit becomes a direction code when the move on the larger axis is long and fast enough. A
 * separate ServiceHost test shows that a fling made after a touch down is held back from the
 * client.
 */
package com.samsung.android.app.gestureservice;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.samsung.android.service.gesture.GestureEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TspGestureProviderTest {
    /**
     * Codes in the order the observer received them; JUnit makes a new test instance for each
     * method, so this list and the provider start empty every test.
     */
    private final List<Integer> mEvents = new ArrayList<Integer>();
    private final TspGestureProvider mProvider = new TspGestureProvider(new IGestureEventObserver() {
        public void updateEvent(GestureEvent gestureEvent) {
            mEvents.add(gestureEvent.getEvent());
        }
    }, RuntimeEnvironment.getApplication());

    /**
     * Always starts at (100, 100) at time 0 and ends dx, dy away after millis ms.
     */
    private void hover(float dx, float dy, long millis) {
        mProvider.onInputEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_ENTER, 100, 100, 0));
        mProvider.onInputEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_HOVER_EXIT, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void hoverFlingReachesTheClientOutsideTouchMode() throws Exception {
        ServiceHost host = new ServiceHost("air_motion_turn");
        ServiceHost.Client client = host.register("tsp_provider", "air_motion_turn");

        // 150 px in 500 ms is fast enough outside touch mode and arrives as code 0.
        host.fling(150, 40, 500);
        assertEquals(0, client.next());

        host.touch(MotionEvent.ACTION_DOWN);
        host.fling(150, 0, 100);
        host.drain();
        host.idle(1000);
        host.fling(-150, 0, 100);
        // The fling during touch mode was held back.
        assertEquals(1, client.next());
        host.destroy();
    }

    @Test
    public void flingNeedsDistanceAndSpeedAndTakesTheLargerAxis() {
        // 150 px in 500 ms (0.3 px/ms) passes and arrives as 0.
        hover(150, 40, 500);
        hover(-150, 0, 100);
        // y is the larger axis (101 > 40), and 101 down gives 4; up gives 3 and left gives 1.
        hover(-40, 101, 100);
        hover(0, -150, 100);
        // With equal axes the vertical one wins, so this gives 4 and not 0.
        hover(150, 150, 100);
        assertEquals(Arrays.asList(0, 1, 4, 3, 4), mEvents);

        mEvents.clear();
        // 100 px on the larger axis is too short, though 101 passed above.
        hover(100, -100, 100);
        // 150 px in 800 ms (about 0.19 px/ms) is too slow, though 0.3 px/ms passed.
        hover(150, 0, 800);
        assertEquals(Arrays.asList(), mEvents);
    }
}
