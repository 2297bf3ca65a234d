/*
 * Turns air-motion events from the SContext sensor service into GestureEvents. startService
 * registers for type 7 events. Each such event is mapped to a direction code (0, 1, 3 or 4)
 * according to the direction mode, which serviceStatusChanged rebuilds from the service settings,
 * and the display rotation at that moment. The mapping uses either angle windows or the sensor's
 * reported direction. Two Handler timers open time windows: one suppresses the opposite stroke
 * within 500 ms of a reported sweep, and the other flags a shake (code 6) when two opposite
 * strokes arrive within 800 ms. Type 1 events produce code 2 directly.
 */
package com.samsung.android.app.gestureservice;

import android.content.Context;
import android.hardware.scontext.SContext;
import android.hardware.scontext.SContextAirMotion;
import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextListener;
import android.hardware.scontext.SContextManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.samsung.android.service.gesture.GestureEvent;

import java.util.ArrayList;
import java.util.List;

public class IrGestureProvider implements GestureProviderInterface, SContextListener {
    public static final String NAME = "ir_provider";

    private final static String TAG = "IrGestureProvider";

    private IGestureEventObserver mGestureEventObserver;
    /**
     * Static, so it is shared by all instances; it is fetched again on each startService.
     */
    private static SContextManager mSContextManager = null;

    /**
     * Orientation flags are added to mode bits so that one switch in
     * mapAngleTo2DirectionGestureEvent can key on both; 0x10 and 0x20 do not overlap the mode bits
     * 0x1 to 0x4.
     */
    private final static int ORIENTATION_90 = 0x10; // 16
    private final static int ORIENTATION_270 = 0x20; // 32
    private final static int ORIENTATION_0 = 0;

    /**
     * Message codes the handler receives when the sweep or shake window ends.
     */
    private final static int SWEEP_TIMER_EXPIRED = 1;
    private final static int SHAKE_TIMER_EXPIRED = 2;
    /**
     * Half-widths in degrees of the acceptance windows: the 4-direction mapping uses 30 or 60 per
     * axis depending on orientation, and the 2-direction mapping uses 70.
     */
    private final static int HORIZONTAL_RECOGNITION_RANGE = 30;
    private final static int VERTICAL_RECOGNITION_RANGE = 60;
    private final static int BIDIRECTION_RECOGNITION_RANGE = 70;
    /**
     * Window lengths in milliseconds for sweep suppression and shake pairing.
     */
    private final static int SWEEP_IGNORE_TIME = 500;
    private final static int SHAKE_RECOG_TIME = 800;
    /**
     * Angle of the side each sweep starts from: top 0, left 90, bottom 180, right 270.
     */
    private final static int ANGLE_DIRECTION_FROM_LEFT = 90;
    private final static int ANGLE_DIRECTION_FROM_BOTTOM = 180;
    private final static int ANGLE_DIRECTION_FROM_RIGHT = 270;
    private final static int ANGLE_DIRECTION_FROM_TOP = 0;
    /**
     * Sign passed to the range helpers: -1 gives a window's lower bound and +1 its upper bound.
     */
    private final static int GET_RANGE_END = 1;
    private final static int GET_RANGE_BEGIN = -1;
    /**
     * Mode bits; MODE_4DIRECTION is vertical plus horizontal both enabled.
     */
    private final static int MODE_VERTICAL = 0x1;
    private final static int MODE_HORIZONTAL = 0x2;
    private final static int MODE_4DIRECTION = 0x3;
    private final static int MODE_HORIZONTAL_WAVE = 0x4;
    /**
     * For example, vertical at 90 degrees is 0x10 + 0x1 = 17, and horizontal at 270 is 0x20 + 0x2
     * = 34.
     */
    private final static int MODE_VERTICAL_AND_ORIENTATION_90 = ORIENTATION_90 + MODE_VERTICAL;
    private final static int MODE_VERTICAL_AND_ORIENTATION_270 = ORIENTATION_270 + MODE_VERTICAL;
    private final static int MODE_HORIZONTAL_AND_ORIENTATION_90 = ORIENTATION_90 + MODE_HORIZONTAL;
    private final static int MODE_HORIZONTAL_AND_ORIENTATION_270 = ORIENTATION_270 + MODE_HORIZONTAL;

    /**
     * Code of the sweep that opened the current suppression window; the timer resets it to -1 and
     * clears mIgnoreSweep.
     */
    private int mPreviousEvent = -1;
    private boolean mIgnoreSweep = false;
    /**
     * First stroke of a possible shake, and whether a shake window is open.
     */
    private int mPreviousShake = -1;
    private boolean mShakeStarted = false;
    private final IGestureService mGestureService;
    private Context mContext;
    private boolean mServiceStarted = false;
    /**
     * Sum of the enabled mode bits, rebuilt by serviceStatusChanged; 0 until then.
     */
    private byte mDirectionMode = 0x0;
    /**
     * Last rotation as an ORIENTATION_ value, or -1 before any event; for ROTATION_180 it keeps
     * Surface's raw value.
     */
    private int mLastOrientation = -1;

    /**
     * Closes the sweep or shake window when its delayed message fires; a window ended early
     * removes its pending message.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == SWEEP_TIMER_EXPIRED) {
                mPreviousEvent = -1;
                mIgnoreSweep = false;
            }
            if (msg.what == SHAKE_TIMER_EXPIRED) {
                mShakeStarted = false;
            }
            super.handleMessage(msg);
        }
    };

    public IrGestureProvider(IGestureEventObserver gestureEventObserver, Context context,
            IGestureService gestureService) {
        mGestureEventObserver = gestureEventObserver;
        mContext = context;
        mGestureService = gestureService;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public List<Integer> getSupportedGestures() {
        ArrayList<Integer> gestures = new ArrayList<Integer>();
        gestures.add(1);
        gestures.add(2);
        gestures.add(6);
        return gestures;
    }

    @Override
    public void startService() {
        // The flag prevents a second registration while already started.
        if (!mServiceStarted) {
            mSContextManager = (SContextManager)mContext.getSystemService("scontext");
            // Type 7 is the same type that onSContextChanged handles as air motion.
            mSContextManager.registerListener(this, 7);
            mServiceStarted = true;
        }
    }

    @Override
    public void stopService() {
        if (mServiceStarted) {
            mSContextManager.unregisterListener(this);
            mServiceStarted = false;
        }
    }

    /**
     * True only for the opposite pairs 0/1 and 3/4; any other code, including -1 after a window
     * has expired, gives false.
     */
    public boolean checkOppositeDirection(GestureEvent e, int previousValue) {
        boolean flag = false;
        switch (e.getEvent()) {
            case 0:
                if (previousValue == 1) {
                    flag = true;
                }
                break;
            case 1:
                if (previousValue == 0) {
                    flag = true;
                }
                break;
            case 3:
                if (previousValue == 4) {
                    flag = true;
                }
                break;
            case 4:
                if (previousValue == 3) {
                    flag = true;
                }
                break;
        }
        return flag;
    }

    /**
     * Returns one window bound as (direction + range * sign) % 360. Top and bottom use the
     * vertical range, and left and right use the horizontal range. Landscape swaps the two ranges.
     * Java's % keeps the sign, so in portrait top with sign -1 gives -60, not 300.
     */
    public int getAngleRange4Direction(int angleDirection, int sign, boolean landscape) {
        // The angle range can be different according to orientation
        int verticalAngleRange;
        int horizontalAngleRange;
        if (landscape) {
            verticalAngleRange = HORIZONTAL_RECOGNITION_RANGE;
            horizontalAngleRange = VERTICAL_RECOGNITION_RANGE;
        } else {
            verticalAngleRange = VERTICAL_RECOGNITION_RANGE;
            horizontalAngleRange = HORIZONTAL_RECOGNITION_RANGE;
        }
        int calculatedAngle;
        if ((angleDirection == ANGLE_DIRECTION_FROM_BOTTOM)
                || (angleDirection == ANGLE_DIRECTION_FROM_TOP)) {
            calculatedAngle = (angleDirection + verticalAngleRange * sign) % 360;
            if (calculatedAngle == 360 - verticalAngleRange) {
                calculatedAngle = -verticalAngleRange;
            }
        } else {
            // The sweep is HORIZONTAL.
            calculatedAngle = (angleDirection + horizontalAngleRange * sign) % 360;
        }
        return calculatedAngle;
    }

    /**
     * In portrait the windows are top (-60,60] giving 4, left (60,120] giving 0, bottom (120,240]
     * giving 3 and right (240,300] giving 1. Angles above 300 are shifted down by 360, so 330
     * becomes -30 and maps to top, while 300 itself stays right. In landscape the windows are top
     * (-30,30], left (30,150], bottom (150,210] and right (210,330], with the shift above 330. An
     * angle matching no window leaves e unchanged.
     */
    public void mapAngleTo4DirectionGestureEvent(GestureEvent e, int angle) {
        boolean landscape = false;
        int flipAngleRangeBegin = 300;
        Log.v(TAG, "In 4direction : Orientation(" + mLastOrientation + "), angle(" + angle + ")");
        if ((mLastOrientation == ORIENTATION_90) || (mLastOrientation == ORIENTATION_270)) {
            flipAngleRangeBegin = 330;
            landscape = true;
        }

        if (flipAngleRangeBegin < angle)
            angle = angle - 360;
        if ((angle > getAngleRange4Direction(ANGLE_DIRECTION_FROM_TOP,
                GET_RANGE_BEGIN, landscape))
                && (angle <= getAngleRange4Direction(
                        ANGLE_DIRECTION_FROM_TOP,
                        GET_RANGE_END, landscape))) {
            e.setEvent(4);
            e.setProvider(NAME);
        } else if ((angle > getAngleRange4Direction(ANGLE_DIRECTION_FROM_BOTTOM,
                GET_RANGE_BEGIN, landscape))
                && (angle <= getAngleRange4Direction(
                        ANGLE_DIRECTION_FROM_BOTTOM,
                        GET_RANGE_END, landscape))) {
            e.setEvent(3);
            e.setProvider(NAME);
        } else if ((angle > getAngleRange4Direction(ANGLE_DIRECTION_FROM_RIGHT,
                GET_RANGE_BEGIN, landscape))
                && (angle <= getAngleRange4Direction(
                        ANGLE_DIRECTION_FROM_RIGHT,
                        GET_RANGE_END, landscape))) {
            e.setEvent(1);
            e.setProvider(NAME);
        } else if ((angle > getAngleRange4Direction(ANGLE_DIRECTION_FROM_LEFT,
                GET_RANGE_BEGIN, landscape))
                && (angle <= getAngleRange4Direction(
                        ANGLE_DIRECTION_FROM_LEFT,
                        GET_RANGE_END, landscape))) {
            e.setEvent(0);
            e.setProvider(NAME);
        }
    }

    /**
     * Sensor directions 1, 2, 3 and 4 map to codes 0, 1, 4 and 3; any other direction leaves e
     * unchanged.
     */
    public void mapDirectionToGestureEvent(GestureEvent e, int direction) {
        switch (direction) {
            case 1:
                e.setEvent(0);
                e.setProvider(NAME);
                break;
            case 2:
                e.setEvent(1);
                e.setProvider(NAME);
                break;
            case 3:
                e.setEvent(4);
                e.setProvider(NAME);
                break;
            case 4:
                e.setEvent(3);
                e.setProvider(NAME);
                break;
        }
    }

    /**
     * Same bound formula as the 4-direction helper, but with a fixed half-width of 70: right gives
     * 200 and 340, left 20 and 160, top -70 and 70, bottom 110 and 250.
     */
    public int getAngleRange2Direction(int angleDirection, int sign) {
        int calculatedAngle = (angleDirection + BIDIRECTION_RECOGNITION_RANGE * sign) % 360;
        if (calculatedAngle == (360 - BIDIRECTION_RECOGNITION_RANGE)) {
            calculatedAngle = -BIDIRECTION_RECOGNITION_RANGE;
        }
        return calculatedAngle;
    }

    /**
     * Mode plus orientation selects the axis. Horizontal in portrait (2), or vertical rotated (17,
     * 33), reads left and right: an angle strictly inside (200,340) gives 1 and one inside
     * (20,160) gives 0. Vertical in portrait (1), or horizontal rotated (18, 34), reads top and
     * bottom after shifting angles above 290: for example 300 becomes -60, falls inside (-70,70)
     * and gives 4, while (110,250) gives 3. Bounds are exclusive and any other sum leaves e
     * unchanged.
     */
    public void mapAngleTo2DirectionGestureEvent(GestureEvent e, int angle) {
        switch (mDirectionMode + mLastOrientation) {
            case MODE_HORIZONTAL:
            case MODE_VERTICAL_AND_ORIENTATION_90:
            case MODE_VERTICAL_AND_ORIENTATION_270:
                if ((angle > getAngleRange2Direction(ANGLE_DIRECTION_FROM_RIGHT,
                        GET_RANGE_BEGIN))
                        && (angle < getAngleRange2Direction(ANGLE_DIRECTION_FROM_RIGHT,
                                GET_RANGE_END))) {
                    e.setEvent(1);
                    e.setProvider(NAME);
                } else if ((angle > getAngleRange2Direction(ANGLE_DIRECTION_FROM_LEFT,
                        GET_RANGE_BEGIN))
                        && (angle < getAngleRange2Direction(ANGLE_DIRECTION_FROM_LEFT,
                                GET_RANGE_END))) {
                    e.setEvent(0);
                    e.setProvider(NAME);
                }
                break;

            case MODE_VERTICAL:
            case MODE_HORIZONTAL_AND_ORIENTATION_90:
            case MODE_HORIZONTAL_AND_ORIENTATION_270:

                int flipAngleRangeBegin = 290;

                if (flipAngleRangeBegin < angle)
                    angle = angle - 360;

                if ((angle > getAngleRange2Direction(ANGLE_DIRECTION_FROM_TOP,
                        GET_RANGE_BEGIN))
                        && (angle < getAngleRange2Direction(ANGLE_DIRECTION_FROM_TOP,
                                GET_RANGE_END))) {
                    e.setEvent(4);
                    e.setProvider(NAME);
                } else if ((angle > getAngleRange2Direction(ANGLE_DIRECTION_FROM_BOTTOM,
                        GET_RANGE_BEGIN))
                        && (angle < getAngleRange2Direction(ANGLE_DIRECTION_FROM_BOTTOM,
                                GET_RANGE_END))) {
                    e.setEvent(3);
                    e.setProvider(NAME);
                }
                break;
        }
    }

    /**
     * Type 1 emits code 2 at once. Type 7 reads the rotation, maps the motion to a direction code,
     * and then runs the shake and sweep windows on that code.
     */
    public void onSContextChanged(SContextEvent event) {
        SContext scontext = event.scontext;
        if (scontext.getType() == 1) {
            GestureEvent e = GestureEvent.obtain();
            e.setEvent(2);
            e.setProvider(getName());
            mGestureEventObserver.updateEvent(e);
        }
        if (scontext.getType() == 7) {
            SContextAirMotion airMotionContext = event.getAirMotionContext();
            boolean shake = false;
            // Converts the Surface rotation into the ORIENTATION_ flags that the mappings compare
            // against.
            mLastOrientation = mGestureService.getRotation();
            if (mLastOrientation == Surface.ROTATION_0) {
                mLastOrientation = ORIENTATION_0;
            } else if (mLastOrientation == Surface.ROTATION_90) {
                mLastOrientation = ORIENTATION_90;
            } else if (mLastOrientation == Surface.ROTATION_270) {
                mLastOrientation = ORIENTATION_270;
            } else {
                /* WON'T SUPPORT ORIENTATION_180 */
            }

            GestureEvent e = GestureEvent.obtain();
            // Depending on user's want, do mapping
            if (mDirectionMode == MODE_4DIRECTION) {
                mapAngleTo4DirectionGestureEvent(e, airMotionContext.getAngle());
            } else if (mDirectionMode == MODE_HORIZONTAL_WAVE) {
                mapDirectionToGestureEvent(e, airMotionContext.getDirection());
            } else {
                mapAngleTo2DirectionGestureEvent(e, airMotionContext.getAngle());
            }

            Log.d(TAG, "onSContextChanged : Received Event = " + e.getEvent());
            // The first stroke records its code and starts the 800 ms timer. The next stroke
            // inside the window closes it and sets shake if it is opposite, for example 0 then 1.
            // After expiry the handler clears the flag, so the next stroke starts a new pair.
            if (!mShakeStarted) {
                mShakeStarted = true;
                mPreviousShake = e.getEvent();
                mHandler.removeMessages(SHAKE_TIMER_EXPIRED);
                mHandler.sendEmptyMessageDelayed(SHAKE_TIMER_EXPIRED, SHAKE_RECOG_TIME);
            } else {
                shake = checkOppositeDirection(e, mPreviousShake);
                mShakeStarted = false;
                mHandler.removeMessages(SHAKE_TIMER_EXPIRED);
            }

            // After one sweep, ignore one direction gesture for a given time
            if (!mIgnoreSweep) {
                mIgnoreSweep = true;
                mPreviousEvent = e.getEvent();
                mHandler.removeMessages(SWEEP_TIMER_EXPIRED);
                mHandler.sendEmptyMessageDelayed(SWEEP_TIMER_EXPIRED, SWEEP_IGNORE_TIME);
                mGestureEventObserver.updateEvent(e);
            } else {
                if (!checkOppositeDirection(e, mPreviousEvent)) {
                    mGestureEventObserver.updateEvent(e);
                }
            }
            // parse the shake event
            if (shake == true) {
                GestureEvent shakeEvent = GestureEvent.obtain();
                shakeEvent.setEvent(6);
                shakeEvent.setProvider(getName());
                mGestureEventObserver.updateEvent(shakeEvent);
            }
        }
    }

    /**
     * Rebuilds the mode from the settings: vertical adds 1, horizontal adds 2, and wave adds 4.
     * Vertical and horizontal together give 3, the 4-direction mode. The result is read on each
     * later air-motion event.
     */
    @Override
    public void serviceStatusChanged() {
        mDirectionMode = 0x0;
        if (mGestureService.getVerticalStatus()) {
            mDirectionMode += MODE_VERTICAL;
        }
        if (mGestureService.getHorizontalStatus()) {
            mDirectionMode += MODE_HORIZONTAL;
        }
        if (mGestureService.getHorizontalWaveStatus()) {
            mDirectionMode += MODE_HORIZONTAL_WAVE;
        }
    }
}
