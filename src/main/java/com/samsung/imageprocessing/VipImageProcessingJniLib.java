/*
 * Declares native image-processing entry points that take raw frame bytes and dimensions.
 * Constructing an instance loads the backing native library.
 */
package com.samsung.imageprocessing;

public class VipImageProcessingJniLib {

    public VipImageProcessingJniLib() throws Exception {
        // This runs on every construction; the library must be present, or UnsatisfiedLinkError is
        // thrown before any native method can be used.
        System.loadLibrary("VIPImageProcessing");
    }

    public native int FrameProcess(byte[] data, int width, int height);

    public native int[] DebugFrame(int n);

    public native int OpenImageProcessingEngine(int version, int rotation, int processHeight, int processWidth,
                                                int processinWidth, int processinHeight);

    public native int CloseImageProcessingEngine();
}
