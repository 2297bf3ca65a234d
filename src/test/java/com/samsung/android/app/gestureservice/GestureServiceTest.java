/*
 * Tests GestureService through its bound interface. ServiceHost supplies the sensor hub, settings
 * and broadcasts, and RecordingStatusBar keeps the status bar icons by slot. Each test registers
 * clients for a provider and event type, then drives the service with sensor events, hover flings,
 * broadcasts or direct calls. It checks whether the IR provider listens, the sticky active status,
 * the icon slots and the gesture number each client receives. setUp clears the static icon map
 * first, because it outlives each test, and turns on only the turn and scroll settings before the
 * service starts.
 */
package com.samsung.android.app.gestureservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingStatusBar.class)
public class GestureServiceTest {
    private ServiceHost mHost;

    @Before
    public void setUp() throws Exception {
        RecordingStatusBar.sIcons.clear();
        mHost = new ServiceHost("air_motion_turn", "air_motion_scroll");
    }

    @After
    public void tearDown() {
        mHost.destroy();
    }

    /**
     * Sorts the list in place and returns the same list, so the check does not depend on the order
     * of getProviders.
     */
    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }

    private static Integer icon(String slot) {
        return RecordingStatusBar.sIcons.get(slot);
    }

    /**
     * An empty extra name is passed where only the action matters.
     */
    private static Intent intent(String action, String extra, boolean value) {
        return new Intent(action).putExtra(extra, value);
    }

    @Test
    public void boundServiceListsItsFourProviders() throws Exception {
        assertEquals(Arrays.asList("camera_provider", "ir_provider", "test_provider", "tsp_provider"),
                sorted(mHost.service.getProviders()));
        // Five receivers are expected to be registered once the service is created.
        assertEquals(5, shadowOf(mHost.application).getRegisteredReceivers().size());
        // Waits for the delivery thread, so the test ends with nothing pending on it.
        mHost.drain();
    }

    @Test
    public void providerInfoNamesTheSupportedGestures() throws Exception {
        Bundle info = mHost.service.getProviderInfo("ir_provider");
        assertEquals("ir_provider", info.getString("name"));
        // 1, 2 and 6 are the gesture numbers that ir_provider lists. An unknown name gives an
        // empty Bundle rather than null.
        assertEquals(Arrays.asList(1, 2, 6), info.getIntegerArrayList("supported_gesture"));
        assertTrue(mHost.service.getProviderInfo("no_provider").isEmpty());
    }

    @Test
    public void registeredClientStartsItsProviderAndTheStatusBar() throws Exception {
        ServiceHost.Client client = mHost.register("ir_provider", "air_motion_turn");
        mHost.service.registerCallback(client, "ir_provider", "air_motion_turn", true);

        assertTrue(mHost.irListening);
        assertTrue(mHost.isActive());
        assertEquals(Integer.valueOf(R.drawable.air_motion_left_right), icon("gesture"));
        // With the turn setting on, angle 90 is expected to give 0.
        mHost.airMotion(90);
        assertEquals(0, client.next());
        // The same binder was kept once, so it is the last listener.
        assertTrue(mHost.service.unregisterCallback(client, "ir_provider"));
    }

    @Test
    public void statusBarIconFollowsTheDirections() throws Exception {
        // The gesture icon follows the registered types. Scroll alone shows up_down, scroll plus
        // turn shows the combined icon, and turn alone shows left_right. Adding a call accept
        // client switches to the wave icon even while turn is still registered.
        ServiceHost.Client scroll = mHost.register("ir_provider", "air_motion_scroll");
        assertEquals(Integer.valueOf(R.drawable.air_motion_up_down), icon("gesture"));
        mHost.register("ir_provider", "air_motion_turn");
        assertEquals(Integer.valueOf(R.drawable.air_motion), icon("gesture"));
        mHost.service.unregisterCallback(scroll, "ir_provider");
        assertEquals(Integer.valueOf(R.drawable.air_motion_left_right), icon("gesture"));
        // Call accept needs its own setting on before its client registers.
        mHost.setting("air_motion_call_accept", 1);
        mHost.register("ir_provider", "air_motion_call_accept");
        assertEquals(Integer.valueOf(R.drawable.air_motion_wave), icon("gesture"));
    }

    @Test
    public void providerStopsWhenItsLastClientLeaves() throws Exception {
        ServiceHost.Client first = mHost.register("ir_provider", "air_motion_turn");
        ServiceHost.Client second = mHost.register("ir_provider", "air_motion_turn");

        // Returns false because another client still uses ir_provider, so the provider keeps
        // listening.
        assertFalse(mHost.service.unregisterCallback(first, "ir_provider"));
        assertNull("a client that left stays linked to its death", first.death);
        assertTrue(mHost.irListening);
        mHost.airMotion(90);
        assertEquals(0, second.next());

        assertTrue(mHost.service.unregisterCallback(second, "ir_provider"));
        assertFalse(mHost.irListening);
        assertNull(icon("gesture"));
        // A client that never registered is expected to give false.
        assertFalse(mHost.service.unregisterCallback(new ServiceHost.Client(), "ir_provider"));
    }

    @Test
    public void deadClientTakesOnlyItsOwnPartAlong() throws Exception {
        mHost.setting("air_motion_call_accept", 1);
        ServiceHost.Client turn = mHost.register("ir_provider", "air_motion_turn");
        ServiceHost.Client call = mHost.register("ir_provider", "air_motion_call_accept");

        // Calling the recipient directly acts as the binder dying. Only the call accept part goes,
        // and turn keeps its icon and the provider.
        call.death.binderDied();
        assertEquals(Integer.valueOf(R.drawable.air_motion_left_right), icon("gesture"));
        assertTrue(mHost.irListening);

        turn.death.binderDied();
        assertNull(icon("gesture"));
        assertFalse(mHost.irListening);
    }

    @Test
    public void settingsBroadcastsStopAndStartTheIrProvider() throws Exception {
        ServiceHost.Client client = mHost.register("ir_provider", "air_motion_turn");
        String action = "com.sec.gesture.AIR_BROWSE_SETTINGS_CHANGED";

        // isEnable false stops the provider and clears the active status. true brings both back,
        // and gestures flow again.
        mHost.broadcast(intent(action, "isEnable", false));
        assertFalse(mHost.irListening);
        assertFalse(mHost.isActive());

        mHost.broadcast(intent(action, "isEnable", true));
        assertTrue(mHost.irListening);
        assertTrue(mHost.isActive());
        mHost.airMotion(90);
        assertEquals(0, client.next());
    }

    @Test
    public void closedCoverHoldsGesturesBack() throws Exception {
        ServiceHost.Client client = mHost.register("tsp_provider", "air_motion_turn");

        // With the cover closed the service reports inactive. The later next() returning 1, not 0,
        // shows that the fling sent while the cover was closed never arrived.
        mHost.broadcast(intent("com.samsung.cover.OPEN", "coverOpen", false));
        assertFalse(mHost.isActive());
        mHost.fling(150, 0, 100);
        mHost.drain();

        mHost.broadcast(intent("com.samsung.cover.OPEN", "coverOpen", true));
        assertTrue(mHost.isActive());
        // A leftward hover fling of 150 px in 100 ms is expected to give 1.
        mHost.fling(-150, 0, 100);
        assertEquals(1, client.next());
    }

    @Test
    public void deviceConditionsDisableAndEnableTheService() throws Exception {
        mHost.register("ir_provider", "air_motion_turn");
        String multiWindow = "com.sec.android.action.NOTIFY_MULTIWINDOW_STATUS";
        String running = "com.sec.android.extra.MULTIWINDOW_RUNNING";

        // Screen off and on only switch the active status.
        mHost.broadcast(intent(Intent.ACTION_SCREEN_OFF, "", true));
        assertFalse(mHost.isActive());
        mHost.broadcast(intent(Intent.ACTION_SCREEN_ON, "", true));
        assertTrue(mHost.isActive());

        // A running multi window stops the provider and clears the icon. The freestyle extra keeps
        // the provider listening.
        mHost.broadcast(intent(multiWindow, running, true));
        assertFalse(mHost.irListening);
        assertNull(icon("gesture"));
        mHost.broadcast(intent(multiWindow, running, false));
        assertTrue(mHost.irListening);
        mHost.broadcast(intent(multiWindow, running, true).putExtra("com.sec.android.extra.MULTIWINDOW_FREESTYLE", true));
        assertTrue(mHost.irListening);

        // A visible keyboard window or a running desk clock stops the provider until it is
        // reported gone.
        mHost.broadcast(intent("ResponseAxT9Info", "AxT9IME.isVisibleWindow", true));
        assertFalse(mHost.irListening);
        mHost.broadcast(intent("ResponseAxT9Info", "AxT9IME.isVisibleWindow", false));
        assertTrue(mHost.irListening);

        mHost.broadcast(intent("com.sec.android.app.clockpackage.DESKCLOCK_STATUS", "DeskClock.isRunning", true));
        assertFalse(mHost.irListening);
        mHost.broadcast(intent("com.sec.android.app.clockpackage.DESKCLOCK_STATUS", "DeskClock.isRunning", false));
        assertTrue(mHost.irListening);

        // The lock screen enables the service over a multi window, until the user is present.
        mHost.broadcast(intent(multiWindow, running, true));
        KeyguardManager keyguard = (KeyguardManager) mHost.application.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setKeyguardLocked(true);
        // A screen-on while the keyguard is locked restarts the provider despite the multi window.
        // User present then applies the multi window again.
        mHost.broadcast(intent(Intent.ACTION_SCREEN_ON, "", true));
        assertTrue(mHost.irListening);
        mHost.broadcast(intent(Intent.ACTION_USER_PRESENT, "", true));
        assertFalse(mHost.irListening);
    }

    @Test
    public void disableAndEnableStopAndStartTheClientsProviders() throws Exception {
        ServiceHost.Client client = mHost.register("ir_provider", "air_motion_turn");

        // disable stops the providers of registered clients and clears the icon. enable restores
        // both, and the client's registration survives.
        mHost.service.disable();
        assertFalse(mHost.irListening);
        assertNull(icon("gesture"));

        mHost.service.enable();
        assertTrue(mHost.irListening);
        assertEquals(Integer.valueOf(R.drawable.air_motion_left_right), icon("gesture"));
        mHost.airMotion(90);
        assertEquals(0, client.next());
    }

    @Test
    public void resetRemovesProvidersUntilTheNextBind() throws Exception {
        // reset empties the provider list, and the next onBind builds all four again.
        mHost.service.resetGestureService("ir_provider");
        assertEquals(Collections.emptyList(), mHost.service.getProviders());

        mHost.controller.get().onBind(new Intent());
        assertEquals(4, mHost.service.getProviders().size());
    }

    @Test
    public void gloveModeShowsAndClearsItsOwnIcon() throws Exception {
        mHost.register("ir_provider", "air_motion_turn");

        // Glove mode uses its own icon slot. Clearing it leaves the gesture icon in place.
        mHost.broadcast(intent("com.samsung.glove.ENABLE", "gloveEnable", true));
        assertEquals(Integer.valueOf(R.drawable.air_view_glove_mode), icon("glove"));

        mHost.broadcast(intent("com.samsung.glove.ENABLE", "gloveEnable", false));
        assertNull(icon("glove"));
        assertEquals(Integer.valueOf(R.drawable.air_motion_left_right), icon("gesture"));
    }

    @Test
    public void fastGloveModeStaysOnWhileCallOrLockAsksForIt() throws Exception {
        // The message is matched exactly under the GestureService tag. Fast glove mode goes off
        // only when neither call nor lock still asks for it.
        String off = "enableFastGloveMode (false)";
        mHost.broadcast(intent("com.samsung.glove.CALL_ENABLE", "gloveEnable", true));
        mHost.broadcast(intent("com.samsung.glove.LOCK_ENABLE", "gloveEnable", false));
        assertFalse(logged(off));
        mHost.broadcast(intent("com.samsung.glove.CALL_ENABLE", "gloveEnable", false));
        assertTrue(logged(off));
    }

    private static boolean logged(String message) {
        // Scans every entry logged under the tag since the test began.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GestureService")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gesturesReachTheClientsWhoseSettingIsOn() throws Exception {
        // move registers while its setting is off, so it receives nothing. turn takes the
        // horizontal fling (0) and scroll takes the vertical one (4).
        ServiceHost.Client turn = mHost.register("tsp_provider", "air_motion_turn");
        ServiceHost.Client scroll = mHost.register("tsp_provider", "air_motion_scroll");
        ServiceHost.Client move = mHost.register("tsp_provider", "air_motion_item_move");

        mHost.fling(150, 0, 100);
        mHost.fling(0, 150, 100);
        assertEquals(0, turn.next());
        assertEquals(4, scroll.next());
        // Empty queues after the drain show that no extra copies went to other clients.
        mHost.drain();
        assertTrue(turn.events.isEmpty() && scroll.events.isEmpty() && move.events.isEmpty());

        // An air pin client takes the gestures alone.
        mHost.setting("air_motion_clip", 1);
        // Once the clip setting is on, the clip client receives the fling alone, and turn gets
        // nothing.
        ServiceHost.Client clip = mHost.register("tsp_provider", "air_motion_clip");
        mHost.fling(150, 0, 100);
        assertEquals(0, clip.next());
        mHost.drain();
        assertTrue(turn.events.isEmpty());

        // So does a call accept client.
        mHost.service.unregisterCallback(clip, "tsp_provider");
        mHost.setting("air_motion_call_accept", 1);
        ServiceHost.Client call = mHost.register("tsp_provider", "air_motion_call_accept");
        mHost.fling(0, 150, 100);
        assertEquals(4, call.next());
        mHost.drain();
        assertTrue(scroll.events.isEmpty());
    }

    @Test
    public void landscapeGesturesTurnWithTheDisplay() throws Exception {
        // Auto-rotate on and a landscape configuration are announced before the client registers.
        mHost.setting(Settings.System.ACCELEROMETER_ROTATION, 1);
        RuntimeEnvironment.setQualifiers("+land");
        mHost.broadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        ShadowDisplay display = shadowOf(((WindowManager) mHost.application
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        ServiceHost.Client scroll = mHost.register("tsp_provider", "air_motion_scroll");

        // With the display at 90, a rightward fling is expected to give 3. At 270 the same fling
        // gives 4.
        display.setRotation(Surface.ROTATION_90);
        mHost.fling(150, 0, 100);
        assertEquals(3, scroll.next());

        display.setRotation(Surface.ROTATION_270);
        mHost.fling(150, 0, 100);
        assertEquals(4, scroll.next());

        // Locked rotation: a downward fling stays 4 instead of turning into 1.
        mHost.setting(Settings.System.ACCELEROMETER_ROTATION, 0);
        mHost.fling(0, 150, 100);
        assertEquals(4, scroll.next());
    }
}
