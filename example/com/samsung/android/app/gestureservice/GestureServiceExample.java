/*
 * Runs the gesture service end to end under Robolectric as one program. It installs a sensor hub
 * manager as the "scontext" system service, turns on the engine and the chosen setting, then
 * creates and binds GestureService. It waits for the service's delivery handler, registers one
 * callback, and replays one air-motion angle per value of the angles property, printing every
 * gesture that arrives. The order matters: settings and the system service are in place before
 * create(), and no event is dispatched until the handler exists.
 */
package com.samsung.android.app.gestureservice;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: plays the host (Robolectric with the sensor hub stand-in) and one client app that
 * registers for air-motion gestures. Run with
 * mvn -q test -Dtest=GestureServiceExample -Dangles=90,270 [-DeventType=air_motion_scroll]
 */
@RunWith(RobolectricTestRunner.class)
public class GestureServiceExample {
    @Test
    public void run() throws Exception {
        // Both properties have defaults, so a bare run registers for air_motion_turn and replays
        // 90 then 270. Each angle is trimmed, and a value that is not a number fails in parseInt.
        String eventType = System.getProperty("eventType", "air_motion_turn");
        String[] angles = System.getProperty("angles", "90,270").split(",");

        // The host: the sensor hub service and what the settings app stores.
        Application application = RuntimeEnvironment.getApplication();
        SContextManager sensorHub = new SContextManager();
        shadowOf(application).setSystemService("scontext", sensorHub);
        // Both settings are written before the service is built below, so they already hold when
        // create() runs.
        Settings.System.putInt(application.getContentResolver(), "air_motion_engine", 1);
        Settings.System.putInt(application.getContentResolver(), eventType, 1);

        ServiceController<GestureService> controller = Robolectric.buildService(GestureService.class).create();
        IGestureService service = IGestureService.Stub.asInterface(controller.get().onBind(new Intent()));
        System.out.println("providers: " + service.getProviders());
        // The service's delivery thread makes its handler once it runs; gestures need it.
        Field thread = GestureService.class.getDeclaredField("mEventDeliveryThread");
        thread.setAccessible(true);
        // Busy-waits on the private field read by reflection. If the handler never appears, the
        // loop never ends.
        while (((GestureService.EventDeliveryThread) thread.get(controller.get())).mEventDeliveryHandler == null) {
            Thread.sleep(1);
        }

        // The client app.
        final LinkedBlockingQueue<GestureEvent> received = new LinkedBlockingQueue<GestureEvent>();
        // The callback only queues events, so all printing happens on this test thread.
        IGestureCallback.Stub callback = new IGestureCallback.Stub() {
            public void gestureCallback(GestureEvent event) {
                received.add(event);
            }
        };
        service.registerCallback(callback, "ir_provider", eventType, true);
        System.out.println("registered for ir_provider, " + eventType);

        for (String angle : angles) {
            int value = Integer.parseInt(angle.trim());
            System.out.println("air motion at angle " + value);
            // Each angle becomes one air-motion event with direction 0, sent through the sensor
            // hub to whatever listener is registered.
            sensorHub.dispatchSContextEvent(new SContextEvent(new SContext(7), new SContextAirMotion(value, 0)));
            // Advances the main looper by a second, so work the service posted there runs before
            // the queue is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            GestureEvent event;
            // Reads everything that arrives. The loop ends only after 500 ms pass with no new
            // event, so each angle costs at least that wait.
            while ((event = received.poll(500, TimeUnit.MILLISECONDS)) != null) {
                System.out.println("gesture " + event.getEvent() + " from " + event.getProvider());
            }
        }

        System.out.println("unregisterCallback: " + service.unregisterCallback(callback, "ir_provider"));
        controller.destroy();
    }
}
