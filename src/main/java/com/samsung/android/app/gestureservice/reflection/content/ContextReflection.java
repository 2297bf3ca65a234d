package com.samsung.android.app.gestureservice.reflection.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;

import com.samsung.android.app.gestureservice.reflection.AbstractBaseReflection;

public class ContextReflection extends AbstractBaseReflection {
    public String FINGERPRINT_SERVICE = "fingerprint";
    public String NETWORK_STATS_SERVICE = "netstats";
    public String TRUST_SERVICE = "trust";
    public String STATUS_BAR_SERVICE = "statusbar";
    public String NETWORK_POLICY_SERVICE = "netpolicy";

    protected void loadStaticFields() {
        // A null from getStaticValue can be cast to String, so a failed lookup leaves the field
        // null instead of keeping its default.
        this.FINGERPRINT_SERVICE = (String)this.getStaticValue("FINGERPRINT_SERVICE");
        this.NETWORK_STATS_SERVICE = (String)this.getStaticValue("NETWORK_STATS_SERVICE");
        this.TRUST_SERVICE = (String)this.getStaticValue("TRUST_SERVICE");
        this.STATUS_BAR_SERVICE = (String)this.getStaticValue("STATUS_BAR_SERVICE");
        this.NETWORK_POLICY_SERVICE = (String)this.getStaticValue("NETWORK_POLICY_SERVICE");
    }

    public Context createPackageContextAsUser(Object instance, String packageName, int flags, UserHandle user) {
        Class<?>[] params = {String.class, int.class, UserHandle.class};
        Object value = this.invokeNormalMethod(instance, "createPackageContextAsUser", params, new Object[]{packageName, flags, user});
        return value == null ? null : (Context)value;
    }

    public boolean bindServiceAsUser(Object instance, Intent service, ServiceConnection conn, int flags, UserHandle user) {
        Class<?>[] params = {Intent.class, ServiceConnection.class, int.class, UserHandle.class};
        Object value = this.invokeNormalMethod(instance, "bindServiceAsUser", params, new Object[]{service, conn, flags, user});
        // A null result is reported as false, the same as a bind that returned false.
        return value == null ? false : (Boolean)value;
    }

    public String getBasePackageName(Object instance) {
        // No type array is given, so this uses the base helper for a method with no parameters.
        Object value = this.invokeNormalMethod(instance, "getBasePackageName");
        return value == null ? null : (String)value;
    }

    public ComponentName startServiceAsUser(Object instance, Intent service, UserHandle user) {
        Class<?>[] params = {Intent.class, UserHandle.class};
        Object value = this.invokeNormalMethod(instance, "startServiceAsUser", params, new Object[]{service, user});
        return value == null ? null : (ComponentName)value;
    }

    public Intent registerReceiverAsUser(Object instance, BroadcastReceiver receiver, UserHandle user, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        // The type order must match the argument order on the next line; the permission and
        // handler slots accept null values in the array.
        Class<?>[] params = {BroadcastReceiver.class, UserHandle.class, IntentFilter.class, String.class, Handler.class};
        Object value = this.invokeNormalMethod(instance, "registerReceiverAsUser", params, new Object[]{receiver, user, filter, broadcastPermission, scheduler});
        return value == null ? null : (Intent)value;
    }

    public void startActivityAsUser(Object instance, Intent intent, UserHandle user) {
        // The two startActivityAsUser overloads differ only in whether Bundle.class sits in the
        // type array, which picks the platform overload.
        Class<?>[] params = {Intent.class, UserHandle.class};
        this.invokeNormalMethod(instance, "startActivityAsUser", params, new Object[]{intent, user});
    }

    public void startActivityAsUser(Object instance, Intent intent, Bundle options, UserHandle userId) {
        Class<?>[] params = {Intent.class, Bundle.class, UserHandle.class};
        this.invokeNormalMethod(instance, "startActivityAsUser", params, new Object[]{intent, options, userId});
    }

    protected String getBaseClassName() {
        return "android.content.Context";
    }
}
