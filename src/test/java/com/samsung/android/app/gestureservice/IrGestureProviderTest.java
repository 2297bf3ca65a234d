/*
 * Tests IrGestureProvider directly, with the test object acting as both its event observer and the
 * service it asks for rotation and mode flags. mode() sets the flags and calls
 * serviceStatusChanged so the provider rereads them. report() feeds an air-motion event straight
 * into onSContextChanged. gestures() reports each value alone, with a second of main-looper idle
 * between values, so no value falls inside the reverse-sweep window of the one before. The last
 * test probes that window, and the first goes through a full ServiceHost.
 */
package com.samsung.android.app.gestureservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.scontext.SContext;
import android.hardware.scontext.SContextAirMotion;
import android.hardware.scontext.SContextEvent;
import android.os.Looper;
import android.view.Surface;

import com.samsung.android.service.gesture.GestureEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IrGestureProviderTest implements IGestureEventObserver, IGestureService {
    private final List<Integer> mEvents = new ArrayList<Integer>();
    private int mRotation = Surface.ROTATION_0;
    private boolean mVertical;
    private boolean mHorizontal;
    private boolean mWave;
    /**
     * Built in the field initializer with this passed twice, so the provider's calls land on the
     * getters and on updateEvent.
     */
    private final IrGestureProvider mProvider = new IrGestureProvider(this, RuntimeEnvironment.getApplication(), this);

    public void updateEvent(GestureEvent gestureEvent) {
        mEvents.add(gestureEvent.getEvent());
    }

    public int getRotation() {
        return mRotation;
    }

    public boolean getVerticalStatus() {
        return mVertical;
    }

    public boolean getHorizontalStatus() {
        return mHorizontal;
    }

    public boolean getHorizontalWaveStatus() {
        return mWave;
    }

    private void mode(boolean vertical, boolean horizontal, boolean wave, int rotation) {
        mVertical = vertical;
        mHorizontal = horizontal;
        mWave = wave;
        mRotation = rotation;
        mProvider.serviceStatusChanged();
    }

    private void report(int angle, int direction) {
        mProvider.onSContextChanged(new SContextEvent(new SContext(7), new SContextAirMotion(angle, direction)));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The gestures for each angle (or direction code in wave mode), each one alone. */
    private List<Integer> gestures(int... values) {
        mEvents.clear();
        for (int value : values) {
            // Each value goes in as both angle and direction, so one helper serves the angle modes
            // and wave mode.
            report(value, value);
            idle(1000);
        }
        return new ArrayList<Integer>(mEvents);
    }

    @Test
    public void sensorHubMotionReachesTheTurnClient() throws Exception {
        ServiceHost host = new ServiceHost("air_motion_turn");
        ServiceHost.Client client = host.register("ir_provider", "air_motion_turn");

        host.airMotion(90);
        host.airMotion(270);
        // The 270 right after 90 is dropped. After 600 ms the next 90 gives 0 again, so two 0s are
        // expected.
        host.idle(600);
        host.airMotion(90);
        // The reverse sweep right after the first one is dropped.
        assertEquals(0, client.next());
        assertEquals(0, client.next());
        host.destroy();
    }

    @Test
    public void twoWaySectorsFollowModeAndOrientation() {
        // Horizontal only at rotation 0: 90 gives 0 and 270 gives 1. 200 and 0 fall outside both
        // sectors and give -1.
        mode(false, true, false, Surface.ROTATION_0);
        assertEquals(Arrays.asList(0, 1, -1, -1), gestures(90, 270, 200, 0));
        // Vertical only: 0 and 300 give 4 and 180 gives 3, while 290 is already outside (-1).
        mode(true, false, false, Surface.ROTATION_0);
        assertEquals(Arrays.asList(4, 3, 4, -1), gestures(0, 180, 300, 290));
        // Rotated, the axes swap. Horizontal mode at 90 takes 0/180 as 4/3, and vertical mode at
        // 270 takes 90/270 as 0/1.
        mode(false, true, false, Surface.ROTATION_90);
        assertEquals(Arrays.asList(4, 3, -1), gestures(0, 180, 90));
        mode(true, false, false, Surface.ROTATION_270);
        assertEquals(Arrays.asList(0, 1, -1), gestures(90, 270, 0));
    }

    @Test
    public void fourWaySectorsNarrowTheTopInLandscape() {
        mode(true, true, false, Surface.ROTATION_0);
        // Four-way at rotation 0 splits at 60/61, 120/121, 240/241 and 300/301. At 90 it splits at
        // 30, 150, 210 and 330, so the sector giving 4 shrinks from 120 degrees to 60.
        assertEquals(Arrays.asList(4, 0, 0, 3, 3, 1, 1, 4), gestures(60, 61, 120, 121, 240, 241, 300, 301));
        mode(true, true, false, Surface.ROTATION_90);
        assertEquals(Arrays.asList(4, 0, 0, 3, 3, 1, 1, 4), gestures(30, 31, 150, 151, 210, 211, 330, 331));
    }

    @Test
    public void waveModeMapsDirectionCodes() {
        mode(false, false, true, Surface.ROTATION_0);
        // Direction codes 1 to 4 give 0, 1, 4 and 3, and 5 gives -1.
        assertEquals(Arrays.asList(0, 1, 4, 3, -1), gestures(1, 2, 3, 4, 5));
    }

    @Test
    public void reverseSweepIsDroppedAndOppositePairAddsShake() {
        mode(false, true, false, Surface.ROTATION_0);
        // With no pause, the reverse sweep is dropped but 6 is added. After 600 ms both sweeps and
        // 6 come. After 900 ms no 6 is added.
        report(90, 0);
        report(270, 0);
        assertEquals(Arrays.asList(0, 6), mEvents);

        idle(1000);
        mEvents.clear();
        report(90, 0);
        idle(600);
        report(270, 0);
        assertEquals(Arrays.asList(0, 1, 6), mEvents);

        idle(1000);
        mEvents.clear();
        report(90, 0);
        idle(900);
        report(270, 0);
        assertEquals(Arrays.asList(0, 1), mEvents);
    }
}
