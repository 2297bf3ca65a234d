/*
 * Keeps a Context handed to init and lazily builds one shared StatusBarManagerReflection, filling
 * its fields from the platform class the first time it is requested.
 */
package com.samsung.android.app.gestureservice.reflection.app;

import android.content.Context;

public class ReflectionAppContainer {
    private static Context sContext;
    private static StatusBarManagerReflection sStatusBarManagerReflection;

    public static void init(Context context) {
        sContext = context;
    }

    public static StatusBarManagerReflection getStatusBarManager() {
        // Only the first call creates the object and runs loadStaticFields; every later call
        // returns that same instance.
        if(null == sStatusBarManagerReflection) {
            sStatusBarManagerReflection = new StatusBarManagerReflection();
            sStatusBarManagerReflection.loadStaticFields();
        }

        return sStatusBarManagerReflection;
    }
}
