/*
 * Forwards to the per-package containers, so callers reach the context and status bar wrappers
 * through this one class without knowing which package holds each.
 */
package com.samsung.android.app.gestureservice.reflection;

import com.samsung.android.app.gestureservice.reflection.app.ReflectionAppContainer;
import com.samsung.android.app.gestureservice.reflection.app.StatusBarManagerReflection;
import com.samsung.android.app.gestureservice.reflection.content.ContextReflection;
import com.samsung.android.app.gestureservice.reflection.content.ReflectionContentContainer;

/**
 * One entry point to the reflection wrappers, each held by the container of its package.
 */
public class ReflectionContainer {
    public static ContextReflection getContext() {
        return ReflectionContentContainer.getContext();
    }

    public static StatusBarManagerReflection getStatusBarManager() {
        return ReflectionAppContainer.getStatusBarManager();
    }
}
