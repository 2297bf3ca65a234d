/*
 * Builds the service the same way the example does and keeps the pieces a test needs: the
 * application, a sensor hub subclass that records whether a listener is registered, the
 * ServiceController and the bound IGestureService. Tests change settings, dispatch air motion,
 * send hover or touch events and send broadcasts through it. Each step that reaches the service is
 * followed by idling the main looper, so posted work runs. Client is a callback binder that queues
 * gestures and keeps the death recipient the service links to it, so a test can make it die and
 * check that unregistering unlinks it.
 */
package com.samsung.android.app.gestureservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.scontext.SContext;
import android.hardware.scontext.SContextAirMotion;
import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextListener;
import android.hardware.scontext.SContextManager;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;

import com.samsung.android.service.gesture.GestureEvent;
import com.samsung.android.service.gesture.IGestureCallback;
import com.samsung.android.service.gesture.IGestureService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The host's part (sensor hub, settings, GestureService created and bound) and the client's
 * callbacks, for the tests.
 */
class ServiceHost {
    final Application application = RuntimeEnvironment.getApplication();
    /** The sensor hub, which also tells whether the IR provider listens to it. */
    final SContextManager sensorHub = new SContextManager() {
        // Only the latest call counts: any register sets the flag true and any unregister sets it
        // false, whichever listener it is.
        public boolean registerListener(SContextListener listener, int type) {
            irListening = true;
            return super.registerListener(listener, type);
        }

        public void unregisterListener(SContextListener listener) {
            irListening = false;
            super.unregisterListener(listener);
        }
    };
    boolean irListening;
    final ServiceController<GestureService> controller;
    final IGestureService service;

    /** Turns on air_motion_engine and each setting named before the service starts. */
    ServiceHost(String... settingsOn) throws Exception {
        // Installed before create(), like the settings, so it is already in place when the service
        // is created.
        shadowOf(application).setSystemService("scontext", sensorHub);
        setting("air_motion_engine", 1);
        for (String name : settingsOn) {
            setting(name, 1);
        }
        controller = Robolectric.buildService(GestureService.class).create();
        service = IGestureService.Stub.asInterface(controller.get().onBind(new Intent()));
        // The delivery thread makes its handler once it runs; gestures need it.
        while (deliveryThread().mEventDeliveryHandler == null) {
            // Polls every millisecond with no limit.
            Thread.sleep(1);
        }
    }

    void setting(String name, int value) {
        Settings.System.putInt(application.getContentResolver(), name, value);
    }

    Client register(String provider, String eventType) throws Exception {
        Client client = new Client();
        // Always passes true as the last argument. A test that needs another value calls the
        // service itself.
        service.registerCallback(client, provider, eventType, true);
        return client;
    }

    void airMotion(int angle) {
        // Sends direction 0, so the angle alone decides the gesture.
        sensorHub.dispatchSContextEvent(new SContextEvent(new SContext(7), new SContextAirMotion(angle, 0)));
    }

    void direction(int direction) {
        // Sends angle 0 with a direction code, for wave mode.
        sensorHub.dispatchSContextEvent(new SContextEvent(new SContext(7), new SContextAirMotion(0, direction)));
    }

    /** A hover fling from (100, 100), moved by (dx, dy) in the given time. */
    void fling(float dx, float dy, long millis) throws Exception {
        // Both events use downTime 0, with enter at time 0 and exit at millis. For example,
        // fling(150, 0, 100) moves from (100,100) to (250,100) in 100 ms.
        service.sendInputEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_ENTER, 100, 100, 0));
        service.sendInputEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_HOVER_EXIT, 100 + dx, 100 + dy, 0));
        // idle(0) runs what is already due on the main looper without advancing the clock.
        idle(0);
    }

    void touch(int action) throws Exception {
        service.sendInputEvent(MotionEvent.obtain(0, 0, action, 100, 100, 0));
        idle(0);
    }

    GestureService.EventDeliveryThread deliveryThread() throws Exception {
        Field thread = GestureService.class.getDeclaredField("mEventDeliveryThread");
        thread.setAccessible(true);
        // Reads the private field anew on each call.
        return (GestureService.EventDeliveryThread) thread.get(controller.get());
    }

    /** Waits until the delivery thread has handled every gesture given to it so far. */
    void drain() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // Handler messages run in order, so this runnable runs after everything already queued.
        // The await fails the test after 5 s.
        deliveryThread().mEventDeliveryHandler.post(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue("delivery thread not running", done.await(5, TimeUnit.SECONDS));
    }

    /** The isActive extra of the sticky GESTURE_ACTIVE_STATUS broadcast. */
    boolean isActive() {
        // A null receiver returns the current sticky intent without registering. If none was sent
        // yet, status is null and the next line throws.
        Intent status = application.registerReceiver(null,
                new IntentFilter("com.samsung.android.app.gestureservice.GESTURE_ACTIVE_STATUS"));
        return status.getBooleanExtra("isActive", false);
    }

    void broadcast(Intent intent) {
        // idle(0) lets the receivers run before the test checks state.
        application.sendBroadcast(intent);
        idle(0);
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void destroy() {
        controller.destroy();
    }

    /**
     * Serves as its own binder, so the service sees the same object that the test holds.
     */
    static class Client extends IGestureCallback.Stub {
        final LinkedBlockingQueue<GestureEvent> events = new LinkedBlockingQueue<GestureEvent>();
        /** What the service linked to this client's death, until it unlinks it. */
        IBinder.DeathRecipient death;

        /**
         * Overrides the Binder method, so no real link is made. The recipient is stored so a test
         * can call binderDied on it.
         */
        public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
            death = recipient;
        }

        public boolean unlinkToDeath(IBinder.DeathRecipient recipient, int flags) {
            // The service must unlink the same recipient it linked.
            assertSame(death, recipient);
            death = null;
            return true;
        }

        public void gestureCallback(GestureEvent event) {
            events.add(event);
        }

        /** The next gesture delivered to this client; fails when none comes. */
        int next() throws InterruptedException {
            // Waits up to 5 s, because gestures arrive from the delivery thread.
            GestureEvent event = events.poll(5, TimeUnit.SECONDS);
            assertNotNull("no gesture delivered", event);
            return event.getEvent();
        }
    }
}
