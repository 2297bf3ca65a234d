package com.samsung.android.app.gestureservice;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.scontext.SContext;
import android.hardware.scontext.SContextAirMotion;
import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextManager;
import android.os.Looper;
import android.provider.Settings;

import com.samsung.android.service.gesture.GestureEvent;
import com.samsung.android.service.gesture.IGestureCallback;
import com.samsung.android.service.gesture.IGestureService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The host's part (sensor hub, settings, GestureService created and bound) and the client's
 * callbacks, for the tests.
 */
class ServiceHost {
    final Application application = RuntimeEnvironment.getApplication();
    final SContextManager sensorHub = new SContextManager();
    final ServiceController<GestureService> controller;
    final IGestureService service;

    /** Turns on air_motion_engine and each setting named before the service starts. */
    ServiceHost(String... settingsOn) {
        shadowOf(application).setSystemService("scontext", sensorHub);
        setting("air_motion_engine", 1);
        for (String name : settingsOn) {
            setting(name, 1);
        }
        controller = Robolectric.buildService(GestureService.class).create();
        service = IGestureService.Stub.asInterface(controller.get().onBind(new Intent()));
    }

    void setting(String name, int value) {
        Settings.System.putInt(application.getContentResolver(), name, value);
    }

    Client register(String provider, String eventType) throws Exception {
        Client client = new Client();
        service.registerCallback(client, provider, eventType, true);
        return client;
    }

    void airMotion(int angle) {
        sensorHub.dispatchSContextEvent(new SContextEvent(new SContext(7), new SContextAirMotion(angle, 0)));
    }

    void direction(int direction) {
        sensorHub.dispatchSContextEvent(new SContextEvent(new SContext(7), new SContextAirMotion(0, direction)));
    }

    void broadcast(Intent intent) {
        application.sendBroadcast(intent);
        idle(0);
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void destroy() {
        controller.destroy();
    }

    static class Client extends IGestureCallback.Stub {
        final LinkedBlockingQueue<GestureEvent> events = new LinkedBlockingQueue<GestureEvent>();

        public void gestureCallback(GestureEvent event) {
            events.add(event);
        }

        /** The next gesture delivered to this client; fails when none comes. */
        int next() throws InterruptedException {
            GestureEvent event = events.poll(5, TimeUnit.SECONDS);
            assertNotNull("no gesture delivered", event);
            return event.getEvent();
        }
    }
}
