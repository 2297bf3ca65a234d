// Stand-in: declares the platform's android.view.InputEvent to Debian's aidl, as the SDK's own InputEvent.aidl does.
package android.view;

parcelable InputEvent;
