package com.samsung.android.app.gestureservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingStatusBar.class)
public class GestureServiceTest {
    private ServiceHost mHost;

    @Before
    public void setUp() {
        RecordingStatusBar.sIcons.clear();
        mHost = new ServiceHost("air_motion_turn");
    }

    @After
    public void tearDown() {
        mHost.destroy();
    }

    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }

    @Test
    public void boundServiceListsItsFourProviders() throws Exception {
        assertEquals(Arrays.asList("camera_provider", "ir_provider", "test_provider", "tsp_provider"),
                sorted(mHost.service.getProviders()));
    }

    @Test
    public void resetRemovesProvidersUntilTheNextBind() throws Exception {
        mHost.service.resetGestureService("ir_provider");
        assertEquals(Collections.emptyList(), mHost.service.getProviders());

        mHost.controller.get().onBind(new Intent());
        assertEquals(4, mHost.service.getProviders().size());
    }

    @Test
    public void gloveModeShowsAndClearsItsOwnIcon() throws Exception {
        mHost.register("ir_provider", "air_motion_turn");
        Intent glove = new Intent("com.samsung.glove.ENABLE");

        mHost.broadcast(glove.putExtra("gloveEnable", true));
        assertEquals(Integer.valueOf(R.drawable.air_view_glove_mode), RecordingStatusBar.sIcons.get("glove"));

        mHost.broadcast(glove.putExtra("gloveEnable", false));
        assertFalse(RecordingStatusBar.sIcons.containsKey("glove"));
        assertEquals(Integer.valueOf(R.drawable.air_motion_left_right), RecordingStatusBar.sIcons.get("gesture"));
    }
}
