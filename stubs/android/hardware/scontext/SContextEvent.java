/*
 * Stand-in of the device's sensor hub (vendor platform), which can't be had here: one report of
 * the hub, its context and, for an air motion, what was seen.
 */
package android.hardware.scontext;

public class SContextEvent {
    public SContext scontext;
    private final SContextAirMotion mAirMotion;

    public SContextEvent(SContext context, SContextAirMotion airMotion) {
        scontext = context;
        mAirMotion = airMotion;
    }

    public SContextAirMotion getAirMotionContext() {
        return mAirMotion;
    }
}
