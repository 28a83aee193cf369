/*
 * Turns raw linear-acceleration and step-detector events into shake and step callbacks on an
 * ISensorListener. start() fetches the SensorManager and registers the sensors chosen by
 * sensorType. onSensorChanged then passes events through a startup delay, a force threshold and a
 * debounce. It calls stop() to unregister before firing onShake, or before onStepDetected in
 * step-only and all modes. Shake state is kept across events in lastShakeTime and shakeCount.
 */
package kr.co.fensaza.mlccustom.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.widget.Toast;

public class SensorDetector implements SensorEventListener {
    public static final String LOG_TAG = "SensorDetector";
    public Context context = null;
    public SensorType sensorType = null;
    public ISensorListener mSensorListener = null;
    public SensorManager  sensorManager = null;

    public static final int DEFAULT_SHAKE_THRESHOLD = 6;       // 흔들림 감지 Threshold
    public static final int SHAKE_MAX_COUNT         = 2;       // 흔들림 감지 횟수
    public static final int SHAKE_COUNT_RESET_TIME  = 10000;   // 흔들림 감지 횟수 초기화 시간
    public static final int SHAKE_SLOP_TIME         = 500;     // 최소 텀 500 이면 0.5 초 텀둠
    public static final int firstSkipTime = 3000;
    public int    gravityThreshold  = DEFAULT_SHAKE_THRESHOLD;
    public long   lastShakeTime	 = 0;
    public int    shakeCount        = 0;
    /**
     * Time of the first event received, not the time of registration; events arriving within
     * firstSkipTime ms after it are ignored.
     */
    public long registerSensorTime = 0;

    public interface ISensorListener {
        public void onSensorChanged(float x, float y, float z, int force);
        public void onShake(float x, float y, float z, int force);
        public void onStepDetected();
    }

    public SensorDetector(Context context, SensorType sensorType) {
        this.context = context;
        this.sensorType = sensorType;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();

        // 최초 시간셋팅
        if(registerSensorTime == 0) {
            registerSensorTime = currentTime;
        }

        // 최초 설정한 시간 3초 동안은 이벤트를 무시한다.
        long diffTime = currentTime - registerSensorTime;
        if(diffTime < firstSkipTime) {
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            // More than SHAKE_COUNT_RESET_TIME ms since the last counted shake starts a new count,
            // so both shakes must fall within 10 seconds of each other.
            if (lastShakeTime + SHAKE_COUNT_RESET_TIME < currentTime) {
                shakeCount = 0;
            }

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Force is the truncated absolute sum of the three axes, so opposite axes cancel.
            // Values 3.2, -1.0 and 4.5 sum to 6.7 and give 6, which reaches the default threshold,
            // while 5, -5 and 0 give 0.
            int coeff = (int) Math.abs(x + y + z);

            mSensorListener.onSensorChanged(x, y, z, coeff);
            if (coeff >= gravityThreshold) {
                // A peak within SHAKE_SLOP_TIME ms of the last counted one is dropped here, and
                // lastShakeTime is left unchanged.
                if (lastShakeTime + SHAKE_SLOP_TIME > currentTime) {
                    return;
                }

                lastShakeTime = currentTime;
                shakeCount++;
                // With SHAKE_MAX_COUNT at 2, a peak at 0 ms counts 1 and another at 700 ms counts
                // 2 and fires. Listeners are unregistered first, so no further events arrive after
                // onShake.
                if (shakeCount >= SHAKE_MAX_COUNT) {
                    stop();
                    mSensorListener.onShake(x, y, z, coeff);
                }
            }
        }

        if(event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            Log.d(LOG_TAG, "TYPE_STEP_DETECTOR event.values[0] : " + event.values[0]);
            // The step detector reports 1.0 for each detected step.
            if(event.values[0] == 1.0f) {
                if (sensorType == SensorType.STEP_DETECTOR || sensorType == SensorType.ALL) {
                    stop();
                }
                mSensorListener.onStepDetected();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    public void registerAccelerometerSensor() {
        Sensor accel_sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        if (accel_sensor != null) {
            sensorManager.registerListener(SensorDetector.this, accel_sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    // 걸음센서
    public void registerStepSensor() {
        Sensor step_sensor  = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if(step_sensor != null) {
            sensorManager.registerListener(SensorDetector.this, step_sensor, SensorManager.SENSOR_DELAY_FASTEST);
            Toast.makeText(context, "걸음센서 확인", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "걸음센서 없음", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run before stop(), because sensorManager is obtained only here. Any sensorType other
     * than ACCELEROMETER or STEP_DETECTOR registers both sensors.
     */
    public void start() {
        shakeCount = 0;
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        if(sensorType == SensorType.ACCELEROMETER) {
            registerAccelerometerSensor();
        } else if(sensorType == SensorType.STEP_DETECTOR) {
            registerStepSensor();
        } else {
            registerAccelerometerSensor();
            registerStepSensor();
        }
    }

    public void stop() {
        sensorManager.unregisterListener(SensorDetector.this);
    }
}
