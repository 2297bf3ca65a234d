/*
 * Tracks how far the device moves and rotates by collecting per-axis extremes from the
 * accelerometer and gyroscope, then answers movement and shake queries from those extremes.
 * startDetection registers both sensor listeners, clears the extremes, and schedules mKickRunner,
 * which clears them again every 2 s, so isMoving and isShaking only see the current window. The
 * sensor listeners write the extremes and the query methods read them. stopDetection cancels the
 * timer and unregisters both listeners.
 */
package com.samsung.android.app.gestureservice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

public class SituationDetector {
    private static final String TAG = "SituationDetector";
    private SensorManager mSensorManager;
    private Context mContext;

    private static final float G = 9.81f;
    /**
     * The movement threshold is one standard gravity, 9.81 m/s².
     */
    private static final float DETECT_G = G * 1;

    /**
     * Accelerometer extremes are deviations from the baseline; all start at 0, so min stays ≤ 0
     * and max stays ≥ 0.
     */
    private float mACCMinX, mACCMaxX, mACCMinY, mACCMaxY, mACCMinZ, mACCMaxZ;
    /**
     * Baseline accelerometer reading, captured by the first event after a reset while all three
     * are 0.
     */
    private float mACC_x0 = 0, mACC_y0 = 0, mACC_z0 = 0;
    private float mGYROMinX, mGYROMaxX, mGYROMinY, mGYROMaxY, mGYROMinZ, mGYROMaxZ;
    private float mGYRO_x0 = 0, mGYRO_y0 = 0, mGYRO_z0 = 0;

    public SituationDetector(Context context) {
        mContext = context;
    }

    /**
     * Guards registering, unregistering and clearing mSensorManager, so a start and a stop on
     * different threads do not interleave.
     */
    private Object mLock = new Object();

    public void startDetection() {
        synchronized (mLock) {
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                // A missing sensor is skipped, so its extremes stay 0 and never trigger detection.
                mSensorManager.registerListener(mAccelerometerListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
            sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (sensor != null) {
                mSensorManager.registerListener(mGyroscopeListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        resetMinMax();
        // The first clear comes 1 s after start, then every 2 s after that.
        mHandler.postDelayed(mKickRunner, 1000);
    }

    private void resetMinMax() {
        // Zeroing the baseline makes the next accelerometer event capture a new one.
        mACC_x0 = 0;
        mACC_y0 = 0;
        mACC_z0 = 0;
        mACCMinX = 0;
        mACCMaxX = 0;
        mACCMinY = 0;
        mACCMaxY = 0;
        mACCMinZ = 0;
        mACCMaxZ = 0;
        mGYRO_x0 = 0;
        mGYRO_y0 = 0;
        mGYRO_z0 = 0;
        mGYROMinX = 0;
        mGYROMaxX = 0;
        mGYROMinY = 0;
        mGYROMaxY = 0;
        mGYROMinZ = 0;
        mGYROMaxZ = 0;
    }

    public void stopDetection() {
        if (mHandler != null)
            mHandler.removeCallbacks(mKickRunner);
        synchronized (mLock) {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(mAccelerometerListener);
                mSensorManager.unregisterListener(mGyroscopeListener);
                mSensorManager = null;
            }
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, and
     * mKickRunner runs on that thread.
     */
    private Handler mHandler = new Handler();
    // Periodically clears the collected extremes so detection reflects recent motion only.
    private Runnable mKickRunner = new Runnable() {
        @Override
        public void run() {
            resetMinMax();
            mHandler.postDelayed(mKickRunner, 2000);
        }
    };

    private SensorEventListener mAccelerometerListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                if (mACC_x0 == 0 && mACC_y0 == 0 && mACC_z0 == 0) {
                    // The baseline's x slot takes values[1] and its y slot takes values[0]; every
                    // comparison below uses the same pairing.
                    mACC_x0 = event.values[1];
                    mACC_y0 = event.values[0];
                    mACC_z0 = event.values[2];
                }
                // Example: baseline z 9.8, reading z 20.0 gives deviation 10.2, which becomes
                // mACCMaxZ.
                if (event.values[1] - mACC_x0 < mACCMinX) {
                    mACCMinX = event.values[1] - mACC_x0;
                }
                if (event.values[1] - mACC_x0 > mACCMaxX) {
                    mACCMaxX = event.values[1] - mACC_x0;
                }

                if (event.values[0] - mACC_y0 < mACCMinY) {
                    mACCMinY = event.values[0] - mACC_y0;
                }
                if (event.values[0] - mACC_y0 > mACCMaxY) {
                    mACCMaxY = event.values[0] - mACC_y0;
                }

                if (event.values[2] - mACC_z0 < mACCMinZ) {
                    mACCMinZ = event.values[2] - mACC_z0;
                }
                if (event.values[2] - mACC_z0 > mACCMaxZ) {
                    mACCMaxZ = event.values[2] - mACC_z0;
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private static final float DETECT_GYROSCOPE_SHAKE = 1.5f;
    private SensorEventListener mGyroscopeListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                if (mGYRO_x0 == 0 && mGYRO_y0 == 0 && mGYRO_z0 == 0) {
                    mGYRO_x0 = event.values[1];
                    mGYRO_y0 = event.values[0];
                    mGYRO_z0 = event.values[2];
                }

                // Gyroscope extremes are the raw angular rates, not differences from the baseline.
                if (event.values[1] < mGYROMinX) {
                    mGYROMinX = event.values[1];
                }
                if (event.values[1] > mGYROMaxX) {
                    mGYROMaxX = event.values[1];
                }

                if (event.values[0] < mGYROMinY) {
                    mGYROMinY = event.values[0];
                }
                if (event.values[0] > mGYROMaxY) {
                    mGYROMaxY = event.values[0];
                }

                if (event.values[2] < mGYROMinZ) {
                    mGYROMinZ = event.values[2];
                }
                if (event.values[2] > mGYROMaxZ) {
                    mGYROMaxZ = event.values[2];
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public boolean isMoving() {
        // True if any axis deviated by more than DETECT_G either way; e.g. mACCMaxZ 10.2 > 9.81
        // returns true.
        if (mACCMaxX > DETECT_G) {
            return true;
        }
        if (Math.abs(mACCMinX) > DETECT_G) {
            return true;
        }
        if (mACCMaxY > DETECT_G) {
            return true;
        }
        if (Math.abs(mACCMinY) > DETECT_G) {
            return true;
        }
        if (mACCMaxZ > DETECT_G) {
            return true;
        }
        if (Math.abs(mACCMinZ) > DETECT_G) {
            return true;
        }
        return false;
    }

    public boolean isShaking() {
        Log.v(TAG, "mGyromaxz : " + mGYROMaxZ + "mgyroMin z : " + mGYROMinZ);
        // Only the z axis counts: a reading of -1.6 sets mGYROMinZ to -1.6, and |-1.6| > 1.5
        // returns true.
        if (mGYROMaxZ > DETECT_GYROSCOPE_SHAKE) {
            return true;
        }
        if (Math.abs(mGYROMinZ) > DETECT_GYROSCOPE_SHAKE) {
            return true;
        }
        return false;
    }
}
