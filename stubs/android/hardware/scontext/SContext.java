/*
 * Stand-in of the device's sensor hub context (vendor platform), which can't be had here: the type
 * of context that an SContextEvent reports (7 is air motion).
 */
package android.hardware.scontext;

public class SContext {
    private final int mType;

    public SContext(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
