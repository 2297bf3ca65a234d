package com.samsung.android.app.gestureservice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.IBinder;

import com.samsung.android.service.gesture.IGestureService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureServiceTest {
    private ServiceController<GestureService> mController;

    @After
    public void tearDown() {
        mController.destroy();
    }

    @Test
    public void boundServiceListsItsFourProviders() throws Exception {
        mController = Robolectric.buildService(GestureService.class).create();
        IBinder binder = mController.get().onBind(new Intent());
        IGestureService service = IGestureService.Stub.asInterface(binder);

        List<String> providers = service.getProviders();
        Collections.sort(providers);
        assertEquals(Arrays.asList("camera_provider", "ir_provider", "test_provider", "tsp_provider"), providers);
    }
}
