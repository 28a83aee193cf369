/*
 * Robolectric tests that feed SensorDetector hand-built sensor events through ShadowSensorManager
 * and step the clock with ShadowSystemClock between them. Each test calls start(), which installs
 * a listener that records every callback into calls. The test then checks the recorded sequence,
 * the detector's shakeCount and whether the detector is still registered with the sensor manager.
 * start() must run before send(), because an event reaches only the listeners registered at that
 * moment.
 */
package kr.co.fensaza.mlccustom.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// the detector needs no app; instrumenting its package puts its System.currentTimeMillis() on Robolectric's clock
@Config(application = Application.class, instrumentedPackages = "kr.co.fensaza.mlccustom.hardware")
public class SensorDetectorTest {
    /**
     * Each callback appends a token ending in ";", so one string comparison checks both which
     * callbacks ran and in what order.
     */
    private final StringBuilder calls = new StringBuilder();
    private SensorManager sensorManager;
    private ShadowSensorManager shadowManager;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowManager = shadowOf(sensorManager);
        // Both sensor types must be added to the shadow manager, or getDefaultSensor in send() has
        // no sensor to build events for.
        shadowManager.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
        shadowManager.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
    }

    private SensorDetector start(SensorType type) {
        SensorDetector detector = new SensorDetector(RuntimeEnvironment.getApplication(), type);
        // The listener field is set before start(), so callbacks from the very first event are
        // recorded.
        detector.mSensorListener = new SensorDetector.ISensorListener() {
            @Override public void onSensorChanged(float x, float y, float z, int force) { calls.append("changed" + force + ";"); }
            @Override public void onShake(float x, float y, float z, int force) { calls.append("shake;"); }
            @Override public void onStepDetected() { calls.append("step;"); }
        };
        detector.start();
        return detector;
    }

    private void send(int type, float... values) {
        // The event goes synchronously to every registered listener, so its callbacks have run by
        // the time send() returns.
        SensorEvent event = SensorEventBuilder.newBuilder(sensorManager.getDefaultSensor(type), values).build();
        shadowManager.sendSensorEventToListeners(event);
    }

    private void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    @Test
    public void twoSpacedShakesAfterTheSkipWindowFireOnShakeAndUnregister() {
        SensorDetector detector = start(SensorType.ACCELEROMETER);
        assertTrue(shadowManager.hasListener(detector));

        send(Sensor.TYPE_LINEAR_ACCELERATION, 9f, 0f, 0f);   // first event: inside the 3 s skip window
        advance(3500);
        send(Sensor.TYPE_LINEAR_ACCELERATION, 3.2f, 2.5f, 0.9f); // force 6: first shake
        advance(100);
        send(Sensor.TYPE_LINEAR_ACCELERATION, 7f, 0f, 0f);   // within 500 ms: not counted
        assertEquals(1, detector.shakeCount);
        advance(600);
        send(Sensor.TYPE_LINEAR_ACCELERATION, 5f, -5f, 0f);  // cancels out: force 0, no shake
        send(Sensor.TYPE_LINEAR_ACCELERATION, 0f, 0f, -8f);  // force 8: second shake

        // The first event, inside the skip window, leaves no entry. The expected forces fit the
        // truncated absolute value of x+y+z: 3.2+2.5+0.9=6.6 gives 6, and -8 gives 8. "shake;"
        // appears only after the second counted shake.
        assertEquals("changed6;changed7;changed0;changed8;shake;", calls.toString());
        assertTrue(!shadowManager.hasListener(detector));
    }

    @Test
    public void shakeCountResetsAfterTenSeconds() {
        SensorDetector detector = start(SensorType.ACCELEROMETER);
        send(Sensor.TYPE_LINEAR_ACCELERATION, 0f, 0f, 0f);
        advance(3500);
        send(Sensor.TYPE_LINEAR_ACCELERATION, 6f, 0f, 0f);
        // Here 10.5 s pass after the first shake, so the count starts over: the second force-6
        // event makes shakeCount 1, not 2, and the detector stays registered.
        advance(10500);
        send(Sensor.TYPE_LINEAR_ACCELERATION, 6f, 0f, 0f);
        assertEquals(1, detector.shakeCount);
        assertTrue(shadowManager.hasListener(detector));
    }

    @Test
    public void oneStepInAllModeStopsBothSensors() {
        SensorDetector detector = start(SensorType.ALL);
        // In ALL mode, a 1 inside the skip window is ignored and a later 0 is not a step. The next
        // 1 gives exactly one onStepDetected and unregisters the detector.
        send(Sensor.TYPE_STEP_DETECTOR, 1f);
        advance(3500);
        send(Sensor.TYPE_STEP_DETECTOR, 0f);
        assertTrue(shadowManager.hasListener(detector));
        send(Sensor.TYPE_STEP_DETECTOR, 1f);
        assertEquals("step;", calls.toString());
        assertTrue(!shadowManager.hasListener(detector));
    }
}
