/*
 * Stand-in of the device's sensor hub (vendor platform), which can't be had here: the air motion
 * that the hub saw, as an angle in degrees and a direction code.
 */
package android.hardware.scontext;

public class SContextAirMotion {
    private final int mAngle;
    private final int mDirection;

    public SContextAirMotion(int angle, int direction) {
        mAngle = angle;
        mDirection = direction;
    }

    public int getAngle() {
        return mAngle;
    }

    public int getDirection() {
        return mDirection;
    }
}
