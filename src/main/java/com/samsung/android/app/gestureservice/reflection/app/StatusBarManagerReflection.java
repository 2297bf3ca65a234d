/*
 * Wraps android.app.StatusBarManager through the reflection base class, exposing its constants as
 * instance fields and some of its methods as typed calls. Each field starts with a built-in
 * default, and loadStaticFields replaces all of them with the values read from the platform class.
 * ReflectionAppContainer calls loadStaticFields once, right after construction, so callers see the
 * loaded values. The instance methods take the StatusBarManager to act on as an argument, and the
 * static one needs no target.
 */
package com.samsung.android.app.gestureservice.reflection.app;

import android.app.StatusBarManager;

import com.samsung.android.app.gestureservice.reflection.AbstractBaseReflection;

public class StatusBarManagerReflection extends AbstractBaseReflection {
    public int NAVIGATION_HINT_IME_SHOWN = 2;
    /**
     * Unlike the other fields, this one has no default, so it stays 0 until loadStaticFields runs.
     */
    public int DISABLE2_QUICK_SETTINGS;
    public int NAVIGATION_HINT_BACK_ALT = 1;
    public int WINDOW_STATE_SHOWING = 0;
    public int WINDOW_STATE_HIDING = 1;
    public int WINDOW_STATE_HIDDEN = 2;
    public int DISABLE_NOTIFICATION_ICONS = 131072;
    public int DISABLE_SYSTEM_INFO = 1048576;
    public int DISABLE_HOME = 2097152;
    public int DISABLE_RECENT = 16777216;
    public int DISABLE_BACK = 4194304;
    public int DISABLE_CLOCK = 8388608;
    public int DISABLE_SEARCH = 33554432;
    public int WINDOW_STATUS_BAR = 1;
    public int WINDOW_NAVIGATION_BAR = 2;

    /**
     * Names the platform class that the inherited getStaticValue and invoke helpers look up.
     */
    protected String getBaseClassName() {
        return "android.app.StatusBarManager";
    }

    protected void loadStaticFields() {
        // Each value is cast to Integer and unboxed into an int field. If getStaticValue returns
        // null, the unboxing throws NullPointerException and the fields after it are not loaded.
        this.NAVIGATION_HINT_IME_SHOWN = (Integer)this.getStaticValue("NAVIGATION_HINT_IME_SHOWN");
        this.DISABLE2_QUICK_SETTINGS = (Integer)this.getStaticValue("DISABLE2_QUICK_SETTINGS");
        this.NAVIGATION_HINT_BACK_ALT = (Integer)this.getStaticValue("NAVIGATION_HINT_BACK_ALT");
        this.WINDOW_STATE_SHOWING = (Integer)this.getStaticValue("WINDOW_STATE_SHOWING");
        this.WINDOW_STATE_HIDING = (Integer)this.getStaticValue("WINDOW_STATE_HIDING");
        this.WINDOW_STATE_HIDDEN = (Integer)this.getStaticValue("WINDOW_STATE_HIDDEN");
        this.DISABLE_NOTIFICATION_ICONS = (Integer)this.getStaticValue("DISABLE_NOTIFICATION_ICONS");
        this.DISABLE_SYSTEM_INFO = (Integer)this.getStaticValue("DISABLE_SYSTEM_INFO");
        this.DISABLE_HOME = (Integer)this.getStaticValue("DISABLE_HOME");
        this.DISABLE_RECENT = (Integer)this.getStaticValue("DISABLE_RECENT");
        this.DISABLE_BACK = (Integer)this.getStaticValue("DISABLE_BACK");
        this.DISABLE_CLOCK = (Integer)this.getStaticValue("DISABLE_CLOCK");
        this.DISABLE_SEARCH = (Integer)this.getStaticValue("DISABLE_SEARCH");
        this.WINDOW_STATUS_BAR = (Integer)this.getStaticValue("WINDOW_STATUS_BAR");
        this.WINDOW_NAVIGATION_BAR = (Integer)this.getStaticValue("WINDOW_NAVIGATION_BAR");
    }

    public String windowStateToString(int state) {
        // The parameter-type array must list the exact declared types, here the primitive int, for
        // the target method to match.
        Class<?>[] param = {int.class};
        Object value = this.invokeStaticMethod("windowStateToString", param, new Object[]{state});
        // Null from the invocation is passed through as null, so callers must handle a missing
        // result.
        return null == value ? null : (String)value;
    }

    public void setIcon(StatusBarManager instance, String slot, int iconId, int iconLevel, String contentDescription) {
        // The types are listed in the same order as the values passed on the next line, slot, icon
        // id, level and description.
        Class<?>[] param = {String.class, int.class, int.class, String.class};
        this.invokeNormalMethod(instance, "setIcon", param, new Object[]{slot, iconId, iconLevel, contentDescription});
    }

    public void setIconVisibility(StatusBarManager instance, String slot, boolean visible) {
        // The parameter type is the primitive boolean.class, and the boolean argument is autoboxed
        // into the Object array.
        Class<?>[] param = {String.class, boolean.class};
        this.invokeNormalMethod(instance, "setIconVisibility", param, new Object[]{slot, visible});
    }

    public void removeIcon(StatusBarManager instance, String slot) {
        Class<?>[] param = {String.class};
        this.invokeNormalMethod(instance, "removeIcon", param, new Object[]{slot});
    }
}
