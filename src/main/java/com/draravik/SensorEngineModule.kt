/*
 * Samples the accelerometer, gyroscope and magnetometer, plus pressure when present, and returns
 * them to React Native as bounded, time-stamped buffers of raw readings and of
 * orientation-normalized readings. startSampling resets all filter and readiness state, registers
 * listeners, takes a partial wake lock and keeps its promise pending until every required stream
 * and an orientation have reported. A timeout, invalid sensor data or a stop rejects that promise
 * instead. onSensorChanged adds each event to the raw buffers and updates gravity and the rotation
 * matrix, then derives normalized samples with exponential smoothing and noise floors. Every
 * buffer access goes through one lock, and getBuffer reads all streams inside it.
 */
package com.draravik

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.util.ArrayDeque
import kotlin.math.abs
import kotlin.math.max

class SensorEngineModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), SensorEventListener, LifecycleEventListener {
  companion object {
    private const val TAG = "SensorEngine"

    /**
     * The start timeout fires this long after startSampling unless resolveStartIfReady cancels it
     * first.
     */
    private const val START_TIMEOUT_MS = 2000L
    /**
     * Each smoothed value keeps 80% of its previous value and takes 20% of the new reading; from
     * 0, a reading of 1.0 gives 0.2.
     */
    private const val SMOOTHING_ALPHA = 0.8f
    /**
     * Weight for the accelerometer low-pass that stands in for gravity when no gravity sensor
     * exists.
     */
    private const val GRAVITY_ALPHA = 0.8f
    /**
     * Smoothed components whose absolute value is below their floor are reported as 0; only the
     * output is clamped, not the filter state.
     */
    private const val ACCEL_NOISE_FLOOR = 0.02f
    private const val GYRO_NOISE_FLOOR = 0.01f
    private const val MAG_NOISE_FLOOR = 0.01f
    private const val BAROMETER_NOISE_FLOOR = 0.001f
  }

  // Sensors and SensorManager
  private val sensorManager: SensorManager? =
    reactContext.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
  /**
   * Guards onSensorChanged and makes startSampling and stopSamplingInternal safe to call twice.
   */
  private var samplingActive = false
  private var wakeLock: PowerManager.WakeLock? = null
  private var accelerometer: Sensor? = null
  private var gyroscope: Sensor? = null
  private var magnetometer: Sensor? = null
  private var barometer: Sensor? = null
  /**
   * Rotation vector and gravity sensors are optional; without a gravity sensor the accelerometer
   * low-pass supplies gravityEstimate.
   */
  private var rotationVector: Sensor? = null
  private var gravitySensor: Sensor? = null

  // Ring buffers
  private var samplingHz = 50
  private var bufferSeconds = 5
  /**
   * Default window is 5 s × 50 Hz = 250 samples per buffer; startSampling recomputes it from the
   * options.
   */
  private var maxSamples = bufferSeconds * samplingHz

  /**
   * Guards all eight deques, because sensor callbacks append while getBuffer and startSampling
   * read or clear them.
   */
  private val bufferLock = Any()
  private val accelBuffer = ArrayDeque<SensorSample>()
  private val gyroBuffer = ArrayDeque<SensorSample>()
  private val magBuffer = ArrayDeque<SensorSample>()
  private val barometerBuffer = ArrayDeque<ScalarSample>()

  /**
   * The vector streams only get samples once a rotation matrix exists, so they can be shorter than
   * the raw streams; the normalized barometer gets one per reading.
   */
  private val normalizedAccelBuffer = ArrayDeque<SensorSample>()
  private val normalizedGyroBuffer = ArrayDeque<SensorSample>()
  private val normalizedMagBuffer = ArrayDeque<SensorSample>()
  private val normalizedBarometerBuffer = ArrayDeque<ScalarSample>()

  // Orientation + filters
  private val gravityEstimate = FloatArray(3)
  private var gravityReady = false
  /**
   * Latest magnetometer reading, paired with gravityEstimate to build the rotation matrix.
   */
  private val lastMagField = FloatArray(3)
  private var rotationMatrixReady = false
  /**
   * Row-major 3×3 matrix written by both the accel/mag path and the rotation-vector path;
   * whichever updates last is used by rotateVector.
   */
  private val rotationMatrix = FloatArray(9)

  /**
   * First pressure reading of a session; normalized pressure is the smoothed value minus this
   * baseline.
   */
  private var barometerBaseline = 0.0f
  private var barometerSmooth = 0.0f
  private var barometerBaselineReady = false

  /**
   * Per-axis smoothing state, changed in place by smoothAndDenoise and zeroed on start, so the
   * first outputs ramp up from 0.
   */
  private val accelSmooth = FloatArray(3)
  private val gyroSmooth = FloatArray(3)
  private val magSmooth = FloatArray(3)

  /**
   * Runs the start timeout on the main thread.
   */
  private val handler = Handler(Looper.getMainLooper())
  private var startTimeout: Runnable? = null
  private var startPromise: Promise? = null

  /**
   * Each flag is set by the first event of its type and is checked together by resolveStartIfReady
   * and the timeout.
   */
  private var accelReady = false
  private var gyroReady = false
  private var magReady = false
  private var barometerReady = false
  private var orientationReady = false

  /**
   * True only when a pressure sensor exists; without one, barometerReady is preset to true so it
   * never holds back the start.
   */
  private var barometerRequired = false

  init {
    // Needed for onHostDestroy to stop the sensors and release the wake lock.
    reactContext.addLifecycleEventListener(this)
  }

  // Reports sensor availability
  @ReactMethod
  fun requestPermissions(promise: Promise) {
    // No runtime permission is requested: "motion" is always "granted", and each sensor is
    // "granted" only if a default sensor of that type exists, so all read "unavailable" when there
    // is no SensorManager.
    val permissions = Arguments.createMap()

    val accelAvailable = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
    val gyroAvailable = sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null
    val magAvailable = sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null
    val baroAvailable = sensorManager?.getDefaultSensor(Sensor.TYPE_PRESSURE) != null

    permissions.putString("motion", "granted")
    permissions.putString("accelerometer", if (accelAvailable) "granted" else "unavailable")
    permissions.putString("gyroscope", if (gyroAvailable) "granted" else "unavailable")
    permissions.putString("magnetometer", if (magAvailable) "granted" else "unavailable")
    permissions.putString("barometer", if (baroAvailable) "granted" else "unavailable")

    promise.resolve(permissions)
  }

  @ReactMethod
  fun startSampling(options: ReadableMap, promise: Promise) {
    // A repeat call resolves at once and keeps the running rate and buffer size; the first call's
    // pending promise is left as it is.
    if (samplingActive) {
      promise.resolve(true)
      return
    }

    // Missing keys default to 50 Hz and 5 s; 100 Hz × 2 s gives 200 samples, and a product below 1
    // is raised to 1.
    samplingHz = if (options.hasKey("samplingHz")) options.getInt("samplingHz") else 50
    bufferSeconds = if (options.hasKey("bufferSeconds")) options.getInt("bufferSeconds") else 5
    maxSamples = max(1, samplingHz * bufferSeconds)

    accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    gyroscope = sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
    magnetometer = sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    barometer = sensorManager?.getDefaultSensor(Sensor.TYPE_PRESSURE)
    rotationVector = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
    gravitySensor = sensorManager?.getDefaultSensor(Sensor.TYPE_GRAVITY)

    // Accelerometer, gyroscope and magnetometer are mandatory; pressure, rotation vector and
    // gravity are optional.
    if (accelerometer == null) {
      failStart(
        "SENSOR_ACCELEROMETER_UNAVAILABLE",
        "Accelerometer unavailable",
        listOf("accelerometer"),
        promise
      )
      return
    }
    if (gyroscope == null) {
      failStart("SENSOR_GYROSCOPE_UNAVAILABLE", "Gyroscope unavailable", listOf("gyroscope"), promise)
      return
    }
    if (magnetometer == null) {
      failStart(
        "SENSOR_MAGNETOMETER_UNAVAILABLE",
        "Magnetometer unavailable",
        listOf("magnetometer"),
        promise
      )
      return
    }

    // Resets flags and filters before any listener is registered, so readings from an earlier
    // session can neither mark this start ready nor seed its filters.
    accelReady = false
    gyroReady = false
    magReady = false
    barometerRequired = barometer != null
    barometerReady = !barometerRequired
    orientationReady = false
    gravityReady = false
    rotationMatrixReady = false
    gravityEstimate.fill(0f)
    lastMagField.fill(0f)
    accelSmooth.fill(0f)
    gyroSmooth.fill(0f)
    magSmooth.fill(0f)
    barometerSmooth = 0.0f
    barometerBaseline = 0.0f
    barometerBaselineReady = false

    // Cleared under the lock because getBuffer may be reading at the same time.
    synchronized(bufferLock) {
      accelBuffer.clear()
      gyroBuffer.clear()
      magBuffer.clear()
      barometerBuffer.clear()
      normalizedAccelBuffer.clear()
      normalizedGyroBuffer.clear()
      normalizedMagBuffer.clear()
      normalizedBarometerBuffer.clear()
    }

    // Set before registration so the first callbacks are not dropped by the samplingActive check.
    samplingActive = true
    // Stored until every required stream and an orientation have reported. It is settled by
    // resolveStartIfReady, emitFailure, the timeout or a stop.
    startPromise = promise

    acquireWakeLock()

    // Sampling period in microseconds for registerListener: 50 Hz gives 20000.
    val periodUs = (1_000_000f / samplingHz).toInt()
    sensorManager?.registerListener(this, accelerometer, periodUs)
    sensorManager?.registerListener(this, gyroscope, periodUs)
    sensorManager?.registerListener(this, magnetometer, periodUs)
    barometer?.let { sensorManager?.registerListener(this, it, periodUs) }
    rotationVector?.let { sensorManager?.registerListener(this, it, periodUs) }
    gravitySensor?.let { sensorManager?.registerListener(this, it, periodUs) }

    scheduleStartTimeout()
  }

  @ReactMethod
  fun stopSampling(promise: Promise) {
    // Resolves true even when nothing was running; a pending start promise is rejected with
    // SENSOR_START_CANCELLED.
    stopSamplingInternal()
    promise.resolve(true)
  }

  @ReactMethod
  fun getBuffer(promise: Promise) {
    val payload = Arguments.createMap()
    // Every array is built while holding the lock, so the streams come from one consistent moment;
    // t and the values are sent as doubles.
    synchronized(bufferLock) {
      payload.putArray("accelerometer", samplesToArray(accelBuffer))
      payload.putArray("gyroscope", samplesToArray(gyroBuffer))
      payload.putArray("magnetometer", samplesToArray(magBuffer))
      payload.putArray("barometer", scalarSamplesToArray(barometerBuffer))

      // Normalized streams
      payload.putArray("normalizedAccelerometer", samplesToArray(normalizedAccelBuffer))
      payload.putArray("normalizedGyroscope", samplesToArray(normalizedGyroBuffer))
      payload.putArray("normalizedMagnetometer", samplesToArray(normalizedMagBuffer))
      payload.putArray("normalizedBarometer", scalarSamplesToArray(normalizedBarometerBuffer))
    }
    promise.resolve(payload)
  }

  override fun onSensorChanged(event: SensorEvent?) {
    if (!samplingActive) {
      return
    }
    if (event == null) {
      return
    }

    // Rotation vectors and pressure (one value) are only checked for being non-empty. Every other
    // type must give x, y and z.
    if (event.sensor.type == Sensor.TYPE_ROTATION_VECTOR || event.sensor.type == Sensor.TYPE_PRESSURE) {
      if (event.values.isEmpty()) {
        emitFailure("SENSOR_DATA_INVALID", "Sensor returned invalid data")
        stopSamplingInternal()
        return
      }
    } else {
      // An event with fewer than three values ends the whole session: the failure is emitted,
      // rejecting a pending start, and then sampling stops.
      if (event.values.size < 3) {
        emitFailure("SENSOR_DATA_INVALID", "Sensor returned invalid data")
        stopSamplingInternal()
        return
      }
    }

    // Wall-clock milliseconds rather than the event timestamp, so all streams share one time base.
    val timestamp = System.currentTimeMillis()
    // copyOf(3) pads a one-value pressure event with zeros and cuts longer rotation vectors down
    // to x, y and z.
    val values = event.values.copyOf(3)

    when (event.sensor.type) {
      Sensor.TYPE_ACCELEROMETER -> {
        accelReady = true
        appendSample(accelBuffer, SensorSample(timestamp, values[0], values[1], values[2]))

        // Fallback gravity estimate when gravity sensor is unavailable
        if (gravitySensor == null) {
          // Low-pass from a zeroed start: a reading of 9.8 first gives 1.96, and the estimate
          // approaches the true gravity over later readings.
          gravityEstimate[0] = gravityEstimate[0] * GRAVITY_ALPHA + values[0] * (1f - GRAVITY_ALPHA)
          gravityEstimate[1] = gravityEstimate[1] * GRAVITY_ALPHA + values[1] * (1f - GRAVITY_ALPHA)
          gravityEstimate[2] = gravityEstimate[2] * GRAVITY_ALPHA + values[2] * (1f - GRAVITY_ALPHA)
          // Marked ready on the first reading, so a rotation matrix can be built before the
          // estimate has settled.
          gravityReady = true
          updateRotationFromAccelMag()
        }

        // Built after the gravity update so this reading's gravity is removed.
        val normalizedAccel = buildNormalizedAcceleration(values)
        if (normalizedAccel != null) {
          appendSample(
            normalizedAccelBuffer,
            SensorSample(timestamp, normalizedAccel[0], normalizedAccel[1], normalizedAccel[2])
          )
        }
      }
      Sensor.TYPE_GYROSCOPE -> {
        gyroReady = true
        appendSample(gyroBuffer, SensorSample(timestamp, values[0], values[1], values[2]))
        val normalizedGyro = buildNormalizedGyro(values)
        if (normalizedGyro != null) {
          appendSample(
            normalizedGyroBuffer,
            SensorSample(timestamp, normalizedGyro[0], normalizedGyro[1], normalizedGyro[2])
          )
        }
      }
      Sensor.TYPE_MAGNETIC_FIELD -> {
        magReady = true
        // Stored before updateRotationFromAccelMag so the matrix uses this reading.
        lastMagField[0] = values[0]
        lastMagField[1] = values[1]
        lastMagField[2] = values[2]
        appendSample(magBuffer, SensorSample(timestamp, values[0], values[1], values[2]))
        updateRotationFromAccelMag()
        val normalizedMag = buildNormalizedMag(values)
        if (normalizedMag != null) {
          appendSample(
            normalizedMagBuffer,
            SensorSample(timestamp, normalizedMag[0], normalizedMag[1], normalizedMag[2])
          )
        }
      }
      Sensor.TYPE_ROTATION_VECTOR -> {
        // Rotation vectors are not buffered; they only refresh the rotation matrix and the
        // orientation flag.
        updateRotationFromVector(values)
      }
      // Capture gravity reference from gravity sensor when available
      Sensor.TYPE_GRAVITY -> {
        // Gravity sensor values replace the estimate directly, without filtering.
        gravityReady = true
        gravityEstimate[0] = values[0]
        gravityEstimate[1] = values[1]
        gravityEstimate[2] = values[2]
        updateRotationFromAccelMag()
      }
      Sensor.TYPE_PRESSURE -> {
        barometerReady = true
        // Android reports pressure in hPa, so dividing by 10 gives kPa: 1013.25 becomes 101.325.
        val barometerValue = event.values[0] / 10.0f
        appendScalarSample(barometerBuffer, ScalarSample(timestamp, barometerValue))

        val normalizedPressure = buildNormalizedBarometer(barometerValue)
        appendScalarSample(normalizedBarometerBuffer, ScalarSample(timestamp, normalizedPressure))
      }
      else -> {}
    }

    // Checked after every event; once the promise is settled, later calls find startPromise null
    // and resolve nothing.
    resolveStartIfReady()
  }

  override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    // Not used for buffering output
  }

  override fun onHostResume() {
    // No-op: sampling stays controlled by start/stop
  }

  override fun onHostPause() {
    // No-op
  }

  /**
   * Only destroy stops sampling; on pause the wake lock keeps it running.
   */
  override fun onHostDestroy() {
    stopSamplingInternal()
  }

  /**
   * Drops the oldest samples until the size is back at maxSamples, so with 250 the 251st sample
   * removes the first.
   */
  private fun appendSample(buffer: ArrayDeque<SensorSample>, sample: SensorSample) {
    synchronized(bufferLock) {
      buffer.addLast(sample)
      while (buffer.size > maxSamples) {
        buffer.removeFirst()
      }
    }
  }

  private fun appendScalarSample(buffer: ArrayDeque<ScalarSample>, sample: ScalarSample) {
    synchronized(bufferLock) {
      buffer.addLast(sample)
      while (buffer.size > maxSamples) {
        buffer.removeFirst()
      }
    }
  }

  /**
   * Callers must hold bufferLock while iterating.
   */
  private fun samplesToArray(buffer: ArrayDeque<SensorSample>): WritableArray {
    val array = Arguments.createArray()
    for (sample in buffer) {
      val map = Arguments.createMap()
      map.putDouble("t", sample.t.toDouble())
      map.putDouble("x", sample.x.toDouble())
      map.putDouble("y", sample.y.toDouble())
      map.putDouble("z", sample.z.toDouble())
      array.pushMap(map)
    }
    return array
  }

  private fun scalarSamplesToArray(buffer: ArrayDeque<ScalarSample>): WritableArray {
    val array = Arguments.createArray()
    for (sample in buffer) {
      val map = Arguments.createMap()
      map.putDouble("t", sample.t.toDouble())
      map.putDouble("value", sample.value.toDouble())
      array.pushMap(map)
    }
    return array
  }

  // Wake lock handling
  private fun acquireWakeLock() {
    // Non-reference-counted, so one release frees it however many acquires happened; it is
    // acquired without a timeout.
    if (wakeLock != null && wakeLock?.isHeld == true) {
      return
    }
    val powerManager = reactContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
    wakeLock = powerManager?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "draravik:sensor")
    wakeLock?.setReferenceCounted(false)
    wakeLock?.acquire()
  }

  private fun releaseWakeLock() {
    // A failed release is ignored and the reference is always cleared, so the next acquire creates
    // a fresh lock.
    try {
      if (wakeLock != null && wakeLock?.isHeld == true) {
        wakeLock?.release()
      }
    } catch (e: Exception) {
      // ignore
    } finally {
      wakeLock = null
    }
  }

  // Error emitters + timeout
  private fun emitFailure(code: String, message: String, missing: List<String> = emptyList()) {
    // Rejects whatever start promise is pending and always emits a sensorEngineFailure event, both
    // during start and in mid-session.
    Log.e(TAG, "$code: $message")
    startPromise?.reject(code, message)
    startPromise = null

    val payload = Arguments.createMap()
    payload.putString("code", code)
    payload.putString("message", message)
    if (missing.isNotEmpty()) {
      val missingArray = Arguments.createArray()
      for (entry in missing) {
        missingArray.pushString(entry)
      }
      payload.putArray("missing", missingArray)
    }

    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit("sensorEngineFailure", payload)
  }

  private fun failStart(
    code: String,
    message: String,
    missing: List<String>,
    promise: Promise
  ) {
    // The new promise is not yet stored in startPromise at this point, so it is rejected directly
    // after emitFailure.
    Log.w(TAG, message)
    emitFailure(code, message, missing)
    promise.reject(code, message)
  }

  private fun resolveStartIfReady() {
    // barometerReady is already true when no pressure sensor exists, so only the required streams
    // are waited for.
    if (accelReady && gyroReady && magReady && barometerReady && orientationReady) {
      startTimeout?.let { handler.removeCallbacks(it) }
      startTimeout = null
      startPromise?.resolve(true)
      startPromise = null
    }
  }

  private fun scheduleStartTimeout() {
    // Cancels an earlier timeout so only one is pending.
    startTimeout?.let { handler.removeCallbacks(it) }
    val timeout = Runnable {
      val missing = mutableListOf<String>()
      if (!accelReady) missing.add("accelerometer")
      if (!gyroReady) missing.add("gyroscope")
      if (!magReady) missing.add("magnetometer")
      if (barometerRequired && !barometerReady) missing.add("barometer")
      if (!orientationReady) missing.add("orientation")

      // If everything reported, nothing happens. emitFailure rejects and clears startPromise
      // first, so the promise receives SENSOR_START_TIMEOUT, and the cancellation reject in
      // stopSamplingInternal finds nothing.
      if (missing.isNotEmpty()) {
        emitFailure("SENSOR_START_TIMEOUT", "Sensors failed to start in time", missing)
        stopSamplingInternal()
        startPromise?.reject("SENSOR_START_TIMEOUT", "Sensors failed to start in time")
        startPromise = null
      }
    }
    startTimeout = timeout
    handler.postDelayed(timeout, START_TIMEOUT_MS)
  }

  // Stops sensors and releases the wake lock
  private fun stopSamplingInternal() {
    // Stopping does not clear the buffers, so getBuffer still returns the last window; orientation
    // must be rebuilt on the next start.
    if (!samplingActive) {
      return
    }
    samplingActive = false
    startTimeout?.let { handler.removeCallbacks(it) }
    startTimeout = null
    startPromise?.reject("SENSOR_START_CANCELLED", "Sampling stopped before sensors were ready")
    startPromise = null
    orientationReady = false
    rotationMatrixReady = false
    sensorManager?.unregisterListener(this)
    releaseWakeLock()
  }

  private fun updateRotationFromAccelMag() {
    // Needs both a gravity estimate and a magnetometer reading. getRotationMatrix returns false
    // for degenerate input, and then the matrix and flags stay as they were.
    if (!gravityReady || !magReady) {
      return
    }
    val success = SensorManager.getRotationMatrix(rotationMatrix, null, gravityEstimate, lastMagField)
    if (success) {
      rotationMatrixReady = true
      orientationReady = true
    }
  }

  private fun updateRotationFromVector(values: FloatArray) {
    try {
      // Exceptions from a bad rotation vector are swallowed, leaving the previous matrix and flags
      // unchanged.
      SensorManager.getRotationMatrixFromVector(rotationMatrix, values)
      rotationMatrixReady = true
      orientationReady = true
    } catch (e: Exception) {
      // Ignore invalid rotation vectors
    }
  }

  // Gravity removal + orientation normalization
  private fun buildNormalizedAcceleration(values: FloatArray): FloatArray? {
    // Subtracts gravity, then rotates into the world frame; for a device lying still, (0, 0, 9.81)
    // minus gravity (0, 0, 9.81) is zero, and the output is 0.
    if (!rotationMatrixReady || !gravityReady) {
      return null
    }
    val world = floatArrayOf(
      values[0] - gravityEstimate[0],
      values[1] - gravityEstimate[1],
      values[2] - gravityEstimate[2]
    )
    return smoothAndDenoise(rotateVector(world), accelSmooth, ACCEL_NOISE_FLOOR)
  }

  private fun buildNormalizedGyro(values: FloatArray): FloatArray? {
    if (!rotationMatrixReady) {
      return null
    }
    return smoothAndDenoise(rotateVector(values), gyroSmooth, GYRO_NOISE_FLOOR)
  }

  private fun buildNormalizedMag(values: FloatArray): FloatArray? {
    if (!rotationMatrixReady) {
      return null
    }
    return smoothAndDenoise(rotateVector(values), magSmooth, MAG_NOISE_FLOOR)
  }

  private fun buildNormalizedBarometer(value: Float): Float {
    // The first reading sets the baseline and the smoothing state, so its delta is 0.
    if (!barometerBaselineReady) {
      barometerBaseline = value
      barometerSmooth = value
      barometerBaselineReady = true
    }

    // With baseline 101.30 and a reading of 101.35, the smoothed value is 101.31, which gives a
    // delta of 0.01 kPa, above the floor.
    barometerSmooth = SMOOTHING_ALPHA * barometerSmooth + (1f - SMOOTHING_ALPHA) * value
    val delta = barometerSmooth - barometerBaseline
    return if (abs(delta) < BAROMETER_NOISE_FLOOR) 0f else delta
  }

  /**
   * Clamps only the output: with floor 0.02, three readings of 0.05 give smoothed 0.01, 0.018 and
   * 0.0244, which are output as 0, 0 and 0.0244.
   */
  private fun smoothAndDenoise(values: FloatArray, smooth: FloatArray, noiseFloor: Float): FloatArray {
    val output = FloatArray(3)
    for (index in 0 until 3) {
      smooth[index] = SMOOTHING_ALPHA * smooth[index] + (1f - SMOOTHING_ALPHA) * values[index]
      val cleaned = if (abs(smooth[index]) < noiseFloor) 0f else smooth[index]
      output[index] = cleaned
    }
    return output
  }

  /**
   * Multiplies the row-major matrix by the column vector.
   */
  private fun rotateVector(values: FloatArray): FloatArray {
    return floatArrayOf(
      rotationMatrix[0] * values[0] + rotationMatrix[1] * values[1] + rotationMatrix[2] * values[2],
      rotationMatrix[3] * values[0] + rotationMatrix[4] * values[1] + rotationMatrix[5] * values[2],
      rotationMatrix[6] * values[0] + rotationMatrix[7] * values[1] + rotationMatrix[8] * values[2]
    )
  }

  // NativeEventEmitter plumbing
  @ReactMethod
  fun addListener(eventName: String) {
    // Required for NativeEventEmitter
  }

  @ReactMethod
  fun removeListeners(count: Int) {
    // Required for NativeEventEmitter
  }

  /**
   * Name under which JavaScript finds this module.
   */
  override fun getName(): String {
    return "SensorEngineModule"
  }

  /**
   * t is wall-clock milliseconds; value is kPa in the raw buffer and the smoothed change from the
   * baseline in the normalized one.
   */
  data class ScalarSample(
    val t: Long,
    val value: Float
  )

  /**
   * t is wall-clock milliseconds; x, y and z are raw device-axis values or smoothed world-frame
   * values, depending on the buffer.
   */
  data class SensorSample(
    val t: Long,
    val x: Float,
    val y: Float,
    val z: Float
  )
}
