package kr.co.fensaza.mlccustom.hardware;

/**
 *  Sensor Type
 *
 *  1. ALL           => 모든센서
 *  2. STEP_DETECTOR => 걸음감지센서
 *  3. ACCELEROMETER => 가속도센서(흔들림)
 */
public enum SensorType {
    /**
     * start() registers both the acceleration and step sensors for ALL.
     */
    ALL,
    STEP_DETECTOR,
    ACCELEROMETER;
}
