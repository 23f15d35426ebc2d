/*
 * Drives the sensor engine module through Robolectric's sensor shadows. Each test registers
 * accelerometer, gyroscope and magnetometer, and one test also adds the barometer. It then starts
 * sampling, feeds readings to the registered listeners, and checks four things: how the start
 * promise settles, what the buffer holds, which failure events are emitted, and whether the module
 * still listens. Emitted events are read back from the log, because the context logs every call
 * made on a JS module.
 */
package com.draravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SensorEngineTest {
  private final SensorManager sensorManager =
      RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
  private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
  private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
  private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
  /**
   * Made but not added in setUp, so it counts as absent unless a test adds it.
   */
  private final Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
  private SensorEngineModule module;

  @Before
  public void setUp() {
    shadowOf(sensorManager).addSensor(accelerometer);
    shadowOf(sensorManager).addSensor(gyroscope);
    shadowOf(sensorManager).addSensor(magnetometer);
    module = TestHost.module("SensorEngineModule");
  }

  /**
   * Hands one event to each listener the shadow manager holds for that sensor, on the test thread.
   */
  private void send(Sensor sensor, float... values) {
    shadowOf(sensorManager).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
  }

  private TestPromise start() {
    TestPromise promise = new TestPromise();
    module.startSampling(Arguments.createMap(), promise);
    return promise;
  }

  private static String emittedFailures() {
    // The context logs each JS-module call under the interface's simple name, so this string holds
    // every emitted event name with its arguments.
    return ShadowLog.getLogsForTag("RCTDeviceEventEmitter").toString();
  }

  @Test
  public void requestPermissionsReportsEachSensor() throws Exception {
    TestPromise promise = new TestPromise();
    module.requestPermissions(promise);
    Map<?, ?> permissions = (Map<?, ?>) promise.await().value;
    assertEquals("granted", permissions.get("magnetometer"));
    // The barometer was never added in this test, so it reports unavailable while an added sensor
    // reports granted.
    assertEquals("unavailable", permissions.get("barometer"));
  }

  @Test
  public void startSamplingResolvesOnceEveryStreamAndOrientationReported() throws Exception {
    shadowOf(sensorManager).addSensor(barometer);
    TestPromise promise = start();
    send(magnetometer, 0f, 20f, -40f);
    send(gyroscope, 0.5f, 0f, 0f);
    send(barometer, 1013.25f);
    // Three readings are in but none from the accelerometer, so the start promise is still
    // pending.
    assertFalse(promise.isSettled());

    send(accelerometer, 0f, 0f, 9.81f);
    // The accelerometer reading completes the set and the start promise resolves with true.
    assertEquals(true, promise.await().value);

    TestPromise buffer = new TestPromise();
    module.getBuffer(buffer);
    Map<?, ?> streams = (Map<?, ?>) buffer.await().value;
    // Each raw stream holds one sample per reading sent; the normalized gyroscope stream stays
    // empty after a single gyroscope reading.
    assertEquals(1, ((List<?>) streams.get("accelerometer")).size());
    assertEquals(1, ((List<?>) streams.get("normalizedAccelerometer")).size());
    assertEquals(0, ((List<?>) streams.get("normalizedGyroscope")).size());
    Map<?, ?> pressure = (Map<?, ?>) ((List<?>) streams.get("barometer")).get(0);
    // The 1013.25 sent comes back as 101.325, one tenth of it.
    assertEquals(101.325, (Double) pressure.get("value"), 0.001);
    Map<?, ?> normalizedPressure = (Map<?, ?>) ((List<?>) streams.get("normalizedBarometer")).get(0);
    // The only normalized pressure sample is exactly 0.0.
    assertEquals(0.0, (Double) normalizedPressure.get("value"), 0.0);
  }

  @Test
  public void missingSensorRejectsAndEmitsFailure() throws Exception {
    // With the magnetometer gone, the start rejects without the looper being advanced, and the
    // emitted failure names it as missing.
    shadowOf(sensorManager).removeSensor(magnetometer);
    TestPromise promise = start();
    assertEquals("SENSOR_MAGNETOMETER_UNAVAILABLE", promise.await().code);
    assertTrue(emittedFailures().contains("sensorEngineFailure"));
    assertTrue(emittedFailures().contains("missing=[magnetometer]"));
  }

  @Test
  public void startTimeoutRejectsStopsAndEmitsFailure() throws Exception {
    TestPromise promise = start();
    send(accelerometer, 0f, 0f, 9.81f);
    // Two seconds pass with only the accelerometer reported, so the start times out. The failure
    // lists the streams still missing in this order, and the module stops listening.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals("SENSOR_START_TIMEOUT", promise.await().code);
    assertTrue(emittedFailures().contains("missing=[gyroscope, magnetometer, orientation]"));
    assertFalse(shadowOf(sensorManager).hasListener(module));
  }

  @Test
  public void stopSamplingAndActivityDestroyUnregisterSensors() throws Exception {
    TestPromise pending = start();
    TestPromise stopped = new TestPromise();
    // Stopping while a start is pending resolves the stop with true and rejects that start with
    // SENSOR_START_CANCELLED.
    module.stopSampling(stopped);
    assertEquals(true, stopped.await().value);
    assertEquals("SENSOR_START_CANCELLED", pending.await().code);
    assertFalse(shadowOf(sensorManager).hasListener(module));

    // Pausing, stopping and destroying this activity passes onHostPause and onHostDestroy to the
    // context's lifecycle listeners, after which the module no longer listens.
    ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
    start();
    assertTrue(shadowOf(sensorManager).hasListener(module));
    activity.pause().stop().destroy();
    assertFalse(shadowOf(sensorManager).hasListener(module));
  }
}
