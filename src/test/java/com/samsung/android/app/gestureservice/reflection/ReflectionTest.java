/*
 * Robolectric tests of the reflection wrappers, which copy static constants of a named platform
 * class into public fields and call its hidden methods. The first test reads real members through
 * the wrappers that ReflectionContainer hands out. The second uses the local wrappers below to
 * show what a missing field, method or class gives: the field keeps its initial value, and a call
 * gives null.
 */
package com.samsung.android.app.gestureservice.reflection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.StatusBarManager;
import android.content.Intent;

import com.samsung.android.app.gestureservice.reflection.app.StatusBarManagerReflection;
import com.samsung.android.app.gestureservice.reflection.content.ContextReflection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReflectionTest {
    /** Reads one constant the platform has and one it lacks. */
    public static class PartialWrapper extends AbstractBaseReflection {
        /**
         * The initial values are what remain when a lookup fails: 7 is replaced by the platform
         * constant, and 5 stays.
         */
        public int DISABLE_HOME = 7;
        public int NO_SUCH_CONSTANT = 5;

        /**
         * Names the class whose static fields and methods the wrapper reads.
         */
        protected String getBaseClassName() {
            return "android.app.StatusBarManager";
        }

        protected void loadStaticFields() {
            DISABLE_HOME = (Integer) getStaticValue("DISABLE_HOME");
            NO_SUCH_CONSTANT = (Integer) getStaticValue("NO_SUCH_CONSTANT");
        }
    }

    /**
     * Keeps the fields and loadStaticFields of PartialWrapper but names a class that can't be
     * found, so no field gets a platform value.
     */
    public static class MissingClassWrapper extends PartialWrapper {
        protected String getBaseClassName() {
            return "android.app.NoSuchManager";
        }
    }

    @Test
    public void wrappersLoadPlatformConstantsAndCallHiddenMethods() {
        Application application = RuntimeEnvironment.getApplication();
        StatusBarManagerReflection statusBar = ReflectionContainer.getStatusBarManager();
        ContextReflection context = ReflectionContainer.getContext();

        // Loaded from the real StatusBarManager, including a constant outside the public API.
        assertEquals(1, statusBar.DISABLE2_QUICK_SETTINGS);
        // Calls a hidden static method through the wrapper and returns its result.
        assertEquals("WINDOW_STATE_HIDING", statusBar.windowStateToString(1));
        assertEquals("statusbar", context.STATUS_BAR_SERVICE);
        // Calls a hidden instance method on the given context.
        assertEquals(application.getPackageName(), context.getBasePackageName(application));
    }

    @Test
    public void missingMembersGiveNullFalseOrTheDefault() {
        PartialWrapper partial = new PartialWrapper();
        partial.loadStaticFields();
        // The constant that exists overwrites the initial 7 with the platform value.
        assertEquals(StatusBarManager.DISABLE_HOME, partial.DISABLE_HOME);
        // The missing constant leaves the field at its initial 5.
        assertEquals(5, partial.NO_SUCH_CONSTANT);
        // A method that can't be found gives null instead of throwing.
        assertNull(partial.invokeNormalMethod(null, "noSuchMethod"));

        MissingClassWrapper missing = new MissingClassWrapper();
        missing.loadStaticFields();
        // With no class, the field keeps its initial 7.
        assertEquals(7, missing.DISABLE_HOME);
        // A static call on a class that can't be found also gives null.
        assertNull(missing.invokeStaticMethod("windowStateToString", new Class<?>[] {int.class}, new Object[] {1}));

        // A call that fails on its instance gives null, which the wrapper turns into false.
        assertFalse(ReflectionContainer.getContext().bindServiceAsUser(new Object(), new Intent(), null, 0, null));
    }
}
