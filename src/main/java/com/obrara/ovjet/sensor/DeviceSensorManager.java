/*
 * Turns accelerometer and magnetometer readings into a smoothed compass heading and tilt value,
 * and switches a listener between map and live modes as the device tilts. startSensor registers
 * one listener for both sensors. Magnetometer events only store the latest vector, while each
 * accelerometer event runs updateValue once both vectors exist. updateValue either fires a mode
 * change or pushes the heading and tilt through two ring buffers and reports their averages via
 * updateCompass. stopSensor unregisters the listener.
 */
package com.obrara.ovjet.sensor;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.obrara.ovjet.locationmanager.UserLocationManager;
import com.obrara.ovjet.log.SmartLog;

import java.util.Date;

public class DeviceSensorManager {

	private static final String TAG = DeviceSensorManager.class.getSimpleName();

	public interface DeviceSensorManagerListener {
		public void updateCompass(float compass, float roll);

		public void changeToMapMode();

		public void changeToLiveMode();
	}

	/**
	 * Fixed at construction from the user's position at altitude 0 and the current time, and
	 * subtracted from every azimuth.
	 */
	private float mDeclination;
	/**
	 * Added to each raw azimuth before wrapping and averaging; the single 360 correction keeps the
	 * result within 0–360 only while this lies between -360 and 360.
	 */
	private float mCompassCaliValue = 0;
	private DeviceSensorManagerListener mListener;
	/**
	 * Set true by startSensor, so the first tilt reading below 20 triggers changeToLiveMode.
	 */
	private boolean mMapMode = false;

	private float[] mMagneticValues;
	private float[] mAccelValues;
	private float mRoll;
	/**
	 * Set after a switch to map mode and cleared only when the tilt drops below 20, so a switch
	 * needs the device to pass through the live range first.
	 */
	private boolean mSkipRollValue;
	private boolean mRollUp;

	/**
	 * Reads the location once; later moves do not change the declination.
	 */
	public DeviceSensorManager() {
		GeomagneticField geomagneticField = new GeomagneticField(UserLocationManager.getInstance().getLatitude(), UserLocationManager.getInstance()
				.getLongitude(), 0, new Date().getTime());
		mDeclination = geomagneticField.getDeclination();
	}

	/**
	 * Both sensors are registered on the same listener at SENSOR_DELAY_UI, so output arrives at
	 * the accelerometer's rate.
	 */
	public void startSensor(Context context) {
		mMapMode = true;
		SmartLog.getInstance().i(TAG, "Start sensor");
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(mCompassListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(mCompassListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
	}

	public void stopSensor(Context context) {
		SmartLog.getInstance().i(TAG, "Stop sensor");
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.unregisterListener(mCompassListener);
	}

	/**
	 * Each ring averages one slot fewer than it holds, because the slot after the write position
	 * holds the oldest value, which is subtracted: 10 headings and 5 tilt values.
	 */
	private static final int MAX_COMPASS_BUFFER_SIZE = 11;
	private static final int MAX_ROLL_BUFFER_SIZE = 6;
	private float[] mCompassBuffer = new float[MAX_COMPASS_BUFFER_SIZE];
	private int mCompassBufferIndex = 0;
	private float mCompassSum = 0;

	/**
	 * Starts as zeros with a zero sum, so early tilt averages ramp up: a first reading of 50 gives
	 * 50 / 5 = 10.
	 */
	private float[] mRollBuffer = new float[MAX_ROLL_BUFFER_SIZE];
	private int mRollBufferIndex = 0;
	private float mRollSum = 0;
	/**
	 * Fills every slot with the new heading so the next average equals it. Example with 100: sum
	 * becomes 1000; adding 104 at index 0 gives 1104, minus slot 1 (100) gives 1004, average
	 * 100.4.
	 */
	private void resetCompassBuffer(float currentCompass) {
		for (int i = 0; i < mCompassBuffer.length; ++i) {
			mCompassBuffer[i] = currentCompass;
		}
		// The running sum covers one slot less than the buffer holds
		mCompassSum = (MAX_COMPASS_BUFFER_SIZE - 1) * currentCompass;
		mCompassBufferIndex = 0;
	}

	public void setListener(DeviceSensorManagerListener listener) {
		mListener = listener;
	}

	public float getCalibrationValue() {
		return mCompassCaliValue;
	}

	public void setCalibrationValue(float calValue) {
		mCompassCaliValue = calValue;
	}

	/**
	 * Both last values are stored only when a listener is set.
	 */
	public float getLastRollValue() {
		return mLastRollValue;
	}

	public float getLastCompassValue() {
		return mLastCompassValue;
	}

	private float mLastRollValue;
	private float mLastCompassValue;
	private final SensorEventListener mCompassListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				
				if (mRoll < 15 && mRollUp == false) 
				{
					mRoll = event.values[2];
				}
				
				if (event.values[2] > 70) {
					mSkipRollValue = false;
					if (mMapMode) {
						mMapMode = false;
						if (mListener != null) 
						{
							mListener.changeToLiveMode();
						}
					}
				}
				// change to map mode
				if (event.values[2] < 15 && mRollUp == false && mRoll >= 15 && mSkipRollValue == false && mMapMode == false)
				{
					if (mListener != null)
					{
						mListener.changeToMapMode();
					}
					mMapMode = true;
					mSkipRollValue = true;
					
				} else 	{
					if (event.values[2] > 87) 
					{
						event.values[2] = 90;
					} 
					else 
					{
						event.values[2] += 3;
					}
					

					// Select previous value
					int previousIndex = mCompassBufferIndex - 1;
					if (previousIndex < 0) {
						previousIndex = MAX_COMPASS_BUFFER_SIZE - 1;
					}

					// Check outlier
					float currentCompass = event.values[0] + mCompassCaliValue;
					if (currentCompass > 360) {
						currentCompass -= 360;
					}
					if (currentCompass < 0) {
						currentCompass += 360;
					}
					if (Math.abs(mCompassBuffer[previousIndex] - currentCompass) > 20) {
						resetCompassBuffer(currentCompass);
					}

					// Add in buffer
					mCompassBuffer[mCompassBufferIndex] = currentCompass;

					// Update index
					mCompassBufferIndex = (mCompassBufferIndex + 1) % MAX_COMPASS_BUFFER_SIZE;

					// Add value
					mCompassSum += currentCompass;

					// Remove old value
					mCompassSum -= mCompassBuffer[mCompassBufferIndex];

					// Calculate compass, flat face up
					currentCompass = mCompassSum / (float) (MAX_COMPASS_BUFFER_SIZE - 1) + 90;
					if (currentCompass > 360) {
						currentCompass -= 360;
					} else if (currentCompass < 0) {
						currentCompass += 360;
					}

					// Calculate roll
					float currentRoll = event.values[2] - 90;
					mRollBuffer[mRollBufferIndex] = currentRoll;
					mRollBufferIndex = (mRollBufferIndex + 1) % MAX_ROLL_BUFFER_SIZE;
					mRollSum += currentRoll;
					mRollSum -= mRollBuffer[mRollBufferIndex];
					currentRoll = mRollSum / (float) (MAX_ROLL_BUFFER_SIZE - 1);
					if (mRollUp) 
					{

						// when flat up
						if (mListener != null) 
						{
							// Callback
							mLastRollValue = currentRoll;
							mLastCompassValue = currentCompass;
							mListener.updateCompass(currentCompass, currentRoll);
							
						}
					} 
					else 
					{
						// when flat down
						if (mListener != null) 
						{
							// Callback
							mLastRollValue = -currentRoll;
							mLastCompassValue = currentCompass;
							mListener.updateCompass(currentCompass, -currentRoll);
						}
					}
				}

			}
			else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// The arrays are cloned because the event may be reused by the framework after
				// this call returns.
				mAccelValues = event.values.clone();
				updateValue();
			} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				mMagneticValues = event.values.clone();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			// Nothing
		}
	};
	
	/**
	 * Does nothing until both the accelerometer and magnetometer have reported at least once.
	 */
	private void updateValue() {
		if (mAccelValues == null || mMagneticValues == null) {
			return;
		}
		
		float R[] = new float[9];

		float values[] = new float[3];
		SensorManager.getRotationMatrix(R, null, mAccelValues, mMagneticValues);
		// Get rotation matrix to rotate device 90 degree
		float rot[] = new float[9];
		// Remapping Y onto Z measures orientation as if the device were stood upright, so
		// values[1] is the tilt used for mode switching.
		SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, rot);

		// Update orientation
		SensorManager.getOrientation(rot, values);

		values[0] = (float) Math.toDegrees(values[0]);
		values[1] = (float) Math.toDegrees(values[1]);
		values[2] = (float) Math.toDegrees(values[2]);

		// Update declination
		values[0] -= mDeclination;
		values[0] =+ values[0]; 
		// Negative azimuths after removing the declination are moved into 0–360.
		if(values[0] <0){
			values[0] = 360 + values[0];
		}
		if (mRoll > 70) {
			
			mRoll = values[1];
		}
		// Readings below 20 select live mode and those above 70 select map mode; between them no
		// mode change occurs. A mode switch skips the compass update for that reading.
		if (values[1] <20 )
		{
		mSkipRollValue = false;
		if (mMapMode) {
			mMapMode = false;
			if (mListener != null) {
			mListener.changeToLiveMode();
				}
			}
		}
		// change to map mode
		if (values[1] > 70 && mRoll <= 70 && mSkipRollValue == false && mMapMode == false)
		{
			// change to map mode
			if (mListener != null) {
				mListener.changeToMapMode();
				}
			mMapMode = true;
			mSkipRollValue = true;
		} else 
		{
			// Select previous value
			int previousIndex = mCompassBufferIndex - 1;
			if (previousIndex < 0) {
				previousIndex = MAX_COMPASS_BUFFER_SIZE - 1;
			}

			// Check outlier
			float currentCompass = values[0] + mCompassCaliValue;
			if (currentCompass > 360) {
				currentCompass -= 360;
			}
			if (currentCompass < 0) {
				currentCompass += 360;
			}
			// A jump over 20 degrees from the last stored heading refills the buffer instead of
			// averaging across it, which also covers crossing north: 359 to 1 differs by 358.
			if (Math.abs(mCompassBuffer[previousIndex] - currentCompass) > 20) {
				resetCompassBuffer(currentCompass);
			}

			// Add in buffer
			mCompassBuffer[mCompassBufferIndex] = currentCompass;

			// Update index
			mCompassBufferIndex = (mCompassBufferIndex + 1) % MAX_COMPASS_BUFFER_SIZE;

			// Add value
			mCompassSum += currentCompass;

			// Remove old value
			mCompassSum -= mCompassBuffer[mCompassBufferIndex];

			// Calculate compass
			currentCompass = mCompassSum / (float) (MAX_COMPASS_BUFFER_SIZE - 1);
			// Inputs are already in 0–360, so the average is too; this only guards float rounding.
			if (currentCompass > 360) {
				currentCompass -= 360;
			} else if (currentCompass < 0) {
				currentCompass += 360;
			}

			// Calculate roll
			float currentRoll = values[1];
			// Same ring scheme as the heading: store, advance, add the new value and subtract the
			// slot now at the index.
			mRollBuffer[mRollBufferIndex] = currentRoll;
			mRollBufferIndex = (mRollBufferIndex + 1) % MAX_ROLL_BUFFER_SIZE;
			mRollSum += currentRoll;
			mRollSum -= mRollBuffer[mRollBufferIndex];
			currentRoll = mRollSum / (float) (MAX_ROLL_BUFFER_SIZE - 1);

			// The last values and the callback are skipped when no listener is attached.
			if (mListener != null) {
				// Callback
				mLastRollValue = currentRoll;
				mLastCompassValue = currentCompass;
				mListener.updateCompass(currentCompass, currentRoll);
			}
		}
	} // updateValue()
}
