/*
 * Gives the reflection wrappers one shared lookup. The constructor loads the class that the
 * subclass names. getStaticValue and the invoke methods then find public members on that class by
 * name, log any failure and return null instead of throwing.
 */
package com.samsung.android.app.gestureservice.reflection;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Base of the wrappers that reach platform members by reflection on the class that
 * getBaseClassName names. A member the platform lacks gives null.
 */
public abstract class AbstractBaseReflection {
    private static final String TAG = "AbstractBaseReflection";

    /**
     * Stays null when the class is missing. Every lookup then throws inside its try and ends in
     * the fallback or null result.
     */
    private Class<?> mBaseClass;

    protected AbstractBaseReflection() {
        try {
            // getBaseClassName runs during base construction, before the subclass's own fields are
            // set. It must therefore return a value that does not read them.
            mBaseClass = Class.forName(getBaseClassName());
        } catch (ClassNotFoundException e) {
            Log.e(TAG, getBaseClassName() + " not found");
        }
    }

    protected abstract String getBaseClassName();

    /**
     * Replaces the wrapper's field defaults with the platform's values, through getStaticValue.
     * Subclass fields take their defaults only after this base is built, so whoever creates a
     * wrapper calls this next.
     */
    protected abstract void loadStaticFields();

    /**
     * A field the platform lacks keeps the wrapper's own default of that name.
     */
    protected Object getStaticValue(String name) {
        try {
            // get(null) reads a static field. Only public fields are found, because getField is
            // used.
            return mBaseClass.getField(name).get(null);
        } catch (Exception e) {
            Log.e(TAG, "getStaticValue : " + name + " - " + e);
        }
        try {
            // Falls back to the subclass's public field of the same name on this instance. A name
            // found in neither place gives null.
            return getClass().getField(name).get(this);
        } catch (Exception e) {
            return null;
        }
    }

    protected Object invokeStaticMethod(String name, Class<?>[] paramTypes, Object[] args) {
        // Method.invoke takes a null instance for a static method.
        return invokeNormalMethod(null, name, paramTypes, args);
    }

    protected Object invokeNormalMethod(Object instance, String name) {
        return invokeNormalMethod(instance, name, new Class<?>[0], new Object[0]);
    }

    protected Object invokeNormalMethod(Object instance, String name, Class<?>[] paramTypes, Object[] args) {
        try {
            // Finds public methods only, with exactly these parameter types. Any failure,
            // including an exception thrown by the method itself, is logged and gives null, so a
            // null result cannot tell a missing method from one that returned null.
            Method method = mBaseClass.getMethod(name, paramTypes);
            return method.invoke(instance, args);
        } catch (Exception e) {
            Log.e(TAG, "invokeMethod : " + name + " - " + e);
            return null;
        }
    }
}
