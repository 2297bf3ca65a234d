// Stand-in: declares the platform's android.os.Bundle to Debian's aidl, as the SDK's own Bundle.aidl does.
package android.os;

parcelable Bundle;
