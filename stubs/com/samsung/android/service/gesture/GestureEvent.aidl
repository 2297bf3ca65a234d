// Stand-in of the vendor platform's gesture service: declares the GestureEvent parcelable of this folder.
package com.samsung.android.service.gesture;

parcelable GestureEvent;
