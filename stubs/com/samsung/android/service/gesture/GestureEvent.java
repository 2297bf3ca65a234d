/*
 * Stand-in of the vendor platform's gesture event (com.samsung.android.service.gesture), which
 * can't be had here: a gesture code and the name of the provider that saw it, carried over binder.
 * It keeps no pool: obtain() gives a new event and recycle() leaves it to the garbage collector.
 */
package com.samsung.android.service.gesture;

import android.os.Parcel;
import android.os.Parcelable;

public class GestureEvent implements Parcelable {
    private int mEvent = -1;
    private String mProvider;

    public GestureEvent() {
    }

    public static GestureEvent obtain() {
        return new GestureEvent();
    }

    public void recycle() {
    }

    public int getEvent() {
        return mEvent;
    }

    public void setEvent(int event) {
        mEvent = event;
    }

    public String getProvider() {
        return mProvider;
    }

    public void setProvider(String provider) {
        mProvider = provider;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mEvent);
        out.writeString(mProvider);
    }

    public static final Parcelable.Creator<GestureEvent> CREATOR = new Parcelable.Creator<GestureEvent>() {
        public GestureEvent createFromParcel(Parcel in) {
            GestureEvent event = new GestureEvent();
            event.mEvent = in.readInt();
            event.mProvider = in.readString();
            return event;
        }

        public GestureEvent[] newArray(int size) {
            return new GestureEvent[size];
        }
    };
}
