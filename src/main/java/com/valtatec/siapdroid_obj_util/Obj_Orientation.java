package com.valtatec.siapdroid_obj_util;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports the device rotation in degrees. Subclasses get
 * onOrientationChanged only when the computed value differs from the previous one.
 */
public abstract class Obj_Orientation implements SensorListener {
	
	
	/** Value passed to {@link #onOrientationChanged} when the orientation is currently unknown. */
    public static final int ORIENTATION_UNKNOWN = -1;

    private static final String TAG = "OrientationListener";
    private static final boolean localLOGV = false;
    
    private static final boolean DEBUG = false;
    private SensorManager mSensorManager;
    private boolean mEnabled = false;
    private int mOrientation = ORIENTATION_UNKNOWN;
    
    public Obj_Orientation(Context context)
    {
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
    }
    
    /**
     * Enables the OrientationListener so it will monitor the accelerometer and call
     * {@link #onOrientationChanged} when the device orientation changes.
     */
    public void enable()
    {
        // The mEnabled flag means the listener is registered at most once and unregistered only
        // while registered, so repeated enable or disable calls do nothing.
        if (!mEnabled) {
            mSensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER);
            mEnabled = true;
        }
    }

    /** Disables the OrientationListener.  {@link #onOrientationChanged} will no longer be called. */
    public void disable()
    {
        if (mEnabled) {
            mSensorManager.unregisterListener(this);
            mEnabled = false;
        }
    }
    
    /**
     * Called when the orientation of the device has changed.
     * orientation parameter is in degrees, ranging from 0 to 359.
     * orientation is 0 degrees when the device is oriented in its "natural" position,
     * for example, with the home key at the bottom of a phone. It's 90 degrees when
     * the device is rotate 90 degrees clockwise so that the right side is now on the
     * bottom, 180 degrees when the device is upside-down, and 270 degrees when the
     * left side of the device is on the bottom.
     *
     * This parameter can be ORIENTATION_UNKNOWN, meaning that the device does not
     * have enough information to give you a well defined orientation.
     * 
     * @param orientation The new orientation of this device in degrees.
     */
    public abstract void onOrientationChanged(int orientation);

    public void onAccuracyChanged(int sensor, int accuracy)
    {
            // don't care
    }

    public void onSensorChanged(int sensor, float[] values)
    {
            float X = values[SensorManager.RAW_DATA_X];
            float Y = values[SensorManager.RAW_DATA_Y];
            float Z = values[SensorManager.RAW_DATA_Z];
            
            int angle;
            // when the device is close to being flat the reported values
            // oscillate wildly, so the orientation is reported as unknown
            if (((X*X) + (Y*Y))*4.0f >= (Z*Z)) {
            		// 57.2957... converts radians to degrees. X=9.8, Y=0 gives atan2=0 and so 90.
            		// X=0, Y=-9.8 gives atan2=90° and so 0.
            		angle = 90 - Math.round((float) Math.atan2(-Y, X) * 57.29577957855f);
            		
            		// normalize to 0 - 359 range
                    while (angle >= 360) {
                            angle -= 360;
                    }
                    
                    while (angle < 0) {
                            angle += 360;
                    }
            } else {
                    angle = ORIENTATION_UNKNOWN;
            }
            // This also fires when moving to or from ORIENTATION_UNKNOWN. mOrientation starts as
            // UNKNOWN, so a first flat reading reports nothing.
            if (angle != mOrientation) {
                    mOrientation = angle;
                    onOrientationChanged(mOrientation);
            }
    } 

}
