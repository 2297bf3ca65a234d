/*
 * Runs the front camera's preview and feeds each frame to a native image-processing engine,
 * passing every non-zero result back to CameraGestureProvider.notifyEvent. The constructor opens
 * the front camera. startPreview requires an exact 320x240 preview size, opens the engine, queues
 * one reusable frame buffer, switches to buffered callbacks and starts a fixed 30 fps preview.
 * onPreviewFrame processes a frame and hands the same buffer back to the camera. stopPreview
 * closes the engine and releases the camera, so a later startPreview has to reopen it. The
 * buffer-related Camera methods are reached through reflection.
 */
package com.samsung.android.app.gestureservice;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.Log;

import com.samsung.imageprocessing.VipImageProcessingJniLib;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

public class ImageProcessing implements Camera.PreviewCallback {
    private static final String TAG = "ImageProcessing";
    /**
     * Stays null until a front-facing camera is opened, and is set back to null by stopPreview;
     * startPreview uses that null to decide whether to reopen.
     */
    public Camera m_Camera = null;
    /**
     * Frame counter and the time in milliseconds of the last fps log, used by onPreviewFrame to
     * log a frame rate about once a second.
     */
    private int m_nFcount = 0;
    private double m_dSaveTime = 0;
    private VipImageProcessingJniLib m_VipImageProcessingJniLib;
    /**
     * Passed unchanged as the third argument of FrameProcess on every frame.
     */
    private final int binary_para = 10;
    private CameraGestureProvider mCameraProvider = null;

    /**
     * Result codes of FrameProcess; zero means nothing was detected and is not forwarded.
     */
    public static final int NONE = 0;
    public static final int COVER = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int WAVE = 4;

    /**
     * The preview must support exactly this size or startPreview fails; the DEBUG and RESIZE sizes
     * are only handed to the engine when it opens.
     */
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;
    private static final int DEBUG_WIDTH = 40;
    private static final int DEBUG_HEIGHT = 30;
    private static final int RESIZE_WIDTH = 40;
    private static final int RESIZE_HEIGHT = 30;

    /**
     * Cached reflective handle to Camera.addCallbackBuffer(byte[]) and a one-element argument
     * array reused on every call.
     */
    Method mAcb;
    Object[] mArglist;

    ImageProcessing(CameraGestureProvider cameraProvider) {
        mCameraProvider = cameraProvider;
        if (prepareCamera() == false) {
            Log.e(TAG, "Facing Camera Open failed");
        }
    }

    /**
     * Opens the first camera whose facing is front and stops looking; with no front camera,
     * m_Camera stays null and false is returned.
     */
    private boolean prepareCamera() {
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
                m_Camera = Camera.open(i);
                Log.i(TAG, "Facing Camera opened");
                break;
            }
        }

        boolean ret = true;
        if (m_Camera != null) {
            Log.i(TAG, "setPreviewCallback");
            // Registers an unbuffered callback at first; startPreview later replaces it with the
            // buffered one.
            m_Camera.setPreviewCallback(this);
        } else {
            ret = false;
        }
        return ret;
    }

    public boolean startPreview() {
        // After stopPreview has released the camera, this path reopens it.
        if (m_Camera == null) {
            if (prepareCamera() == false) {
                Log.e(TAG, "Facing Camera Open failed");
                return false;
            }
        }

        Camera.Parameters parameters = m_Camera.getParameters();

        Log.e(TAG, "Front Camera Size Check!");
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size size;
        boolean sizeFound = false;

        // Linear scan that stops at the first exact 320x240 match and logs every size that does
        // not match.
        for (int i = 0; i < sizes.size(); i++) {
            size = sizes.get(i);
            if (size.width != WIDTH || size.height != HEIGHT) {
                Log.e(TAG, "2 m_DemoActivity.m_PV.nFrameWidth = " + WIDTH);
                Log.e(TAG, "2 m_DemoActivity.m_PV.nFrameHeigh = " + HEIGHT);
                Log.e(TAG, "2 getlist.width = " + size.width);
                Log.e(TAG, "2 getlist.height = " + size.height);
                continue;
            } else {
                sizeFound = true;
                Log.e(TAG, "1 m_DemoActivity.m_PV.nFrameWidth = " + WIDTH);
                Log.e(TAG, "1 m_DemoActivity.m_PV.nFrameHeigh = " + HEIGHT);
                Log.e(TAG, "1 getlist.width = " + size.width);
                Log.e(TAG, "1 getlist.height = " + size.height);
                break;
            }
        }

        if (sizeFound == true) {
            parameters.setPreviewSize(WIDTH, HEIGHT);
        } else {
            Log.e(TAG, "Front Camera Preview Size Error");
            return false;
        }

        // If the engine cannot be created, false is returned before the engine is opened or the
        // preview started.
        try {
            m_VipImageProcessingJniLib = new VipImageProcessingJniLib();
        } catch (Exception e) {
            Log.e(TAG, "Library Link Error");
            e.printStackTrace();
            return false;
        }

        Log.i(TAG, "Library Opening");
        // Opens the engine with the input frame size plus the debug and resize sizes.
        m_VipImageProcessingJniLib.OpenImageProcessingEngine(WIDTH, HEIGHT, DEBUG_WIDTH, DEBUG_HEIGHT,
                RESIZE_WIDTH, RESIZE_HEIGHT);

        Log.i(TAG, "Library Opened");
        // Frame Setting
        PixelFormat p = new PixelFormat();
        int pixelformat = parameters.getPreviewFormat();
        PixelFormat.getPixelFormatInfo(pixelformat, p);

        // Buffer sized for 12 bits per pixel
        int bufSize = WIDTH * HEIGHT * 3 / 2;
        // The method lookup must happen before addCallbackBuffer; that method also repeats the
        // lookup if the argument array is still null.
        initForACB();
        // 320 * 240 = 76800 pixels, times 3 / 2 = 115200 bytes.
        byte[] buffer = new byte[bufSize];
        // Only one buffer is queued, so the camera can deliver a frame only after onPreviewFrame
        // hands this buffer back.
        addCallbackBuffer(buffer);

        // Replaces the plain callback set in prepareCamera, so frames are delivered into queued
        // buffers.
        setPreviewCallbackWithBuffer();

        // The range is given in thousandths of a frame per second, so 30000 to 30000 fixes the
        // rate at 30 fps.
        parameters.setPreviewFpsRange(30 * 1000, 30 * 1000);

        // Parameters Setting end
        m_Camera.setParameters(parameters);

        m_Camera.startPreview();

        Log.i(TAG, "Camera Callback Started");
        return true;
    }

    /**
     * Looks up addCallbackBuffer(byte[]) by reflection; any exception is swallowed, leaving mAcb
     * and mArglist unset.
     */
    private void initForACB() {
        try {
            Class<?> cameraClass = Class.forName("android.hardware.Camera");
            Class[] paramTypes = new Class[1];
            // The class of a byte array instance serves as the byte[] parameter type.
            paramTypes[0] = new byte[1].getClass();

            mAcb = cameraClass.getMethod("addCallbackBuffer", paramTypes);
            mArglist = new Object[1];
        } catch (Exception e) {
        }
    }

    /**
     * Queues a frame buffer with the camera through the cached Method; exceptions from the
     * reflective call are swallowed.
     */
    private void addCallbackBuffer(byte[] b) {

        if (mArglist == null) {
            initForACB();
        }

        mArglist[0] = b;
        try {
            mAcb.invoke(m_Camera, mArglist);
        } catch (Exception e) {
        }
    }

    /**
     * Scans Camera's public methods for the first one named setPreviewCallbackWithBuffer and calls
     * it with this object; if none is found nothing happens, and exceptions are swallowed.
     */
    private void setPreviewCallbackWithBuffer() {
        try {
            Class<?> c = Class.forName("android.hardware.Camera");
            Method[] m = c.getMethods();
            Method spcwb = null;

            for (int i = 0; i < m.length; i++) {
                if (m[i].getName().compareTo("setPreviewCallbackWithBuffer") == 0) {
                    spcwb = m[i];
                    break;
                }
            }

            if (spcwb != null) {
                Object[] arglist = new Object[] {
                    this
                };
                spcwb.invoke(m_Camera, arglist);
            }

        } catch (Exception e) {
        }

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Counts frames and logs the count when more than 1000 ms have passed since the last log;
        // because m_dSaveTime starts at 0, the very first frame logs "fps:1" right away.
        m_nFcount++;
        if (((new Date()).getTime() - m_dSaveTime > 1000)) {
            Log.i(TAG, "fps:" + m_nFcount);
            m_nFcount = 0;
            m_dSaveTime = (new Date()).getTime();
        }

        // Runs detection on the raw frame bytes; the result is one of the codes above.
        int nIsDetected = m_VipImageProcessingJniLib.FrameProcess(data, 1, binary_para);

        if (nIsDetected != 0) {
            // Any non-zero code is forwarded, and notifyEvent decides which codes produce events.
            mCameraProvider.notifyEvent(nIsDetected);
        }

        // Re-queues the same buffer; without this the camera has no free buffer and no further
        // frames arrive.
        addCallbackBuffer(data);
    }

    /**
     * Runs only while a camera is held. It stops the preview, clears the callback, closes the
     * engine, then releases the camera and nulls it. The engine reference is kept, and
     * startPreview creates a new engine anyway.
     */
    public void stopPreview() {
        if (m_Camera != null) {
            m_Camera.stopPreview();
            m_Camera.setPreviewCallback(null);
            if (m_VipImageProcessingJniLib != null) {
                m_VipImageProcessingJniLib.CloseImageProcessingEngine();
            }
            m_Camera.release();
            m_Camera = null;
        }
    }

}
