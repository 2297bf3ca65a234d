/*
 * Tests the camera provider by feeding NV21 preview frames straight into the camera the provider
 * holds. A front camera is first registered in ShadowCamera, and the provider's camera is reached
 * by reflection through GestureService's provider map and the provider's image processing. A dark
 * half moving from one side to the other is expected to give one gesture number, and the reverse
 * move the other. Two further cases check that the camera is released without a 320x240 preview
 * size, and that unregistering succeeds while air motion is off.
 */
package com.samsung.android.app.gestureservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CameraGestureProviderTest {
    private ServiceHost mHost;

    @Before
    public void setUp() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 is added as front-facing before the host creates the service, so the camera
        // list is already in place.
        ShadowCamera.addCameraInfo(0, front);
        mHost = new ServiceHost("air_motion_turn");
    }

    @After
    public void tearDown() {
        mHost.destroy();
    }

    /** A 320x240 NV21 frame whose one half is dark. */
    private static byte[] frameDarkOn(boolean left) {
        // Holds 320*240 luma bytes plus half as many chroma bytes, 115200 in all, and every byte
        // starts at 128.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 240; y++) {
            // Only the luma rows are darkened. For example, left=false and y=1 fills bytes 480 up
            // to 640, end exclusive.
            Arrays.fill(frame, y * 320 + (left ? 0 : 160), y * 320 + (left ? 160 : 320), (byte) 20);
        }
        return frame;
    }

    private Camera frontCamera() throws Exception {
        Field providers = GestureService.class.getDeclaredField("mProvidersByName");
        providers.setAccessible(true);
        Object camera = ((Map<?, ?>) providers.get(mHost.controller.get())).get("camera_provider");
        Field imageProcessing = CameraGestureProvider.class.getDeclaredField("mImageProcessing");
        imageProcessing.setAccessible(true);
        // m_Camera is read after the client registers, so it is the camera the service opened.
        return ((ImageProcessing) imageProcessing.get(camera)).m_Camera;
    }

    @Test
    public void handCrossingTheFrameGivesSweeps() throws Exception {
        ServiceHost.Client client = mHost.register("camera_provider", "air_motion_turn");
        ShadowCamera camera = shadowOf(frontCamera());

        // Dark left then dark right is expected to give 1, and the reverse pair below to give 0.
        camera.invokePreviewCallback(frameDarkOn(true));
        camera.invokePreviewCallback(frameDarkOn(false));
        assertEquals(1, client.next());

        camera.invokePreviewCallback(frameDarkOn(false));
        camera.invokePreviewCallback(frameDarkOn(true));
        assertEquals(0, client.next());
    }

    @Test
    public void cameraWithout320x240IsReleasedWhenTheClientLeaves() throws Exception {
        Camera setup = Camera.open(0);
        Camera.Parameters parameters = setup.getParameters();
        // Clears the preview sizes and offers only 640x480, so the provider finds no 320x240 size.
        shadowOf(parameters).initSupportedPreviewSizes();
        shadowOf(parameters).addSupportedPreviewSize(640, 480);
        setup.setParameters(parameters);
        setup.release();

        ServiceHost.Client client = mHost.register("camera_provider", "air_motion_turn");
        Camera camera = frontCamera();
        assertTrue(mHost.service.unregisterCallback(client, "camera_provider"));
        // Unregistering the last client must still release the camera, even though the size was
        // missing.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void clientComesAndGoesWhileAirMotionIsOff() throws Exception {
        // The setting is off and the broadcast announces it before the client registers. Register
        // and unregister must still succeed.
        mHost.setting("air_motion_engine", 0);
        mHost.broadcast(new Intent("com.sec.gesture.AIR_MOTION_SETTINGS_CHANGED").putExtra("isEnable", false));
        ServiceHost.Client client = mHost.register("camera_provider", "air_motion_turn");
        assertTrue(mHost.service.unregisterCallback(client, "camera_provider"));
    }
}
