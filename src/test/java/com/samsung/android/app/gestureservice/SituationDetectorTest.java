/*
 * Robolectric tests that feed made-up accelerometer and gyroscope readings through the shadow
 * sensor manager. They check that a SituationDetector reports moving and shaking at the right
 * readings. They also check that air-motion gestures for a call-accept client, sent through a
 * ServiceHost, are dropped while the device is seen to move. setUp adds both sensors before each
 * test, and report pushes one reading to the listeners that are registered at that moment.
 */
package com.samsung.android.app.gestureservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SituationDetectorTest {
    /**
     * Shadow of the application's sensor manager, which the tests use to count and inspect the
     * listeners that the detector registered.
     */
    private ShadowSensorManager mSensors;
    private Sensor mAccelerometer;
    private Sensor mGyroscope;

    @Before
    public void setUp() {
        mSensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        mGyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // The shadow manager starts with no sensors, so both are added before any code under test
        // looks them up.
        mSensors.addSensor(mAccelerometer);
        mSensors.addSensor(mGyroscope);
    }

    private void report(Sensor sensor, float x, float y, float z) {
        mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {x, y, z}).build());
    }

    @Test
    public void callAcceptGesturesAreDroppedWhileTheDeviceMoves() throws Exception {
        ServiceHost host = new ServiceHost("air_motion_call_accept");
        ServiceHost.Client client = host.register("ir_provider", "air_motion_call_accept");
        // Two sensor listeners exist once the client is registered; nothing in this test
        // registered them directly.
        assertEquals(2, mSensors.getListeners().size());

        host.direction(1);
        // With no readings yet, direction 1 reaches the client as gesture code 0.
        assertEquals(0, client.next());

        report(mAccelerometer, 0, 0, 9.81f);
        // The first reading, 9.81, is the baseline, and 20 is 10.19 away from it, more than one g,
        // so the gesture that follows is dropped.
        report(mAccelerometer, 0, 0, 20f);
        host.direction(1);
        host.drain();
        host.idle(1000);
        // A z rate of 2 is over the shaking limit (see the next test), so this gesture is dropped
        // too.
        report(mGyroscope, 0, 0, 2f);
        host.direction(1);
        host.drain();
        host.idle(2000);
        // Two seconds after the last shake, direction 3 arrives as code 4.
        host.direction(3);
        // Only the gesture after the motion window was reset comes through.
        assertEquals(4, client.next());
        host.destroy();
    }

    @Test
    public void movingIsOverOneGFromTheBaselineAndShakingIsOverTheZRate() {
        SituationDetector detector = new SituationDetector(RuntimeEnvironment.getApplication());
        detector.startDetection();

        report(mAccelerometer, 0, 0, 9.81f);
        // 19.62 is exactly 9.81 above the 9.81 baseline, and that is not yet moving, so the test
        // needs a difference strictly over one g.
        report(mAccelerometer, 0, 0, 19.62f);
        assertFalse(detector.isMoving());
        // -0.02 is 9.83 below the baseline: the difference counts in either direction.
        report(mAccelerometer, 0, 0, -0.02f);
        assertTrue(detector.isMoving());

        // Large x and y rates don't count; only z is checked, and 1.5 is not over the limit.
        report(mGyroscope, 3, 3, 1.5f);
        assertFalse(detector.isShaking());
        // A z rate of -1.6 counts by its size, so the limit lies between 1.5 and 1.6.
        report(mGyroscope, 0, 0, -1.6f);
        assertTrue(detector.isShaking());

        detector.stopDetection();
        // Stopping must unregister every sensor listener that startDetection added.
        assertTrue(mSensors.getListeners().isEmpty());
    }
}
