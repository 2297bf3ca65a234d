/*
 * Keeps a Context handed to init and lazily creates one shared ContextReflection, loading its
 * static fields on first request.
 */
package com.samsung.android.app.gestureservice.reflection.content;

import android.content.Context;

public class ReflectionContentContainer {
    private static Context sContext;
    private static ContextReflection sContextReflection;

    public static void init(Context context) {
        sContext = context;
    }

    public static ContextReflection getContext() {
        // Only the first call creates and loads the object, and every later call returns that same
        // instance.
        if(null == sContextReflection) {
            sContextReflection = new ContextReflection();
            sContextReflection.loadStaticFields();
        }

        return sContextReflection;
    }
}
