/*
 * A Robolectric test checking that test_provider, once a client registers it for air_motion_turn,
 * sends gesture 1 every two seconds of main-looper time. After unregistering, no task may be left
 * scheduled on the main looper.
 */
package com.samsung.android.app.gestureservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TestGestureProviderTest {
    @Test
    public void sendsGestureOneEveryTwoSecondsUntilStopped() throws Exception {
        ServiceHost host = new ServiceHost("air_motion_turn");
        ServiceHost.Client client = host.register("test_provider", "air_motion_turn");

        // Each 2000 ms idle lets exactly one repeat run, and client.next returns that gesture
        // code.
        host.idle(2000);
        assertEquals(1, client.next());
        host.idle(2000);
        assertEquals(1, client.next());

        host.service.unregisterCallback(client, "test_provider");
        // Duration.ZERO here means the main looper has nothing queued, so the repeating post was
        // removed along with the callback.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        host.destroy();
    }
}
