/*
 * Bridges JavaScript calls to Bluetooth LE advertising and to device status checks. Advertising
 * calls first request the foreground service through BLEForegroundServiceController, then pass the
 * payload or rotation options to the shared BleEngine.instance; stopAdvertising undoes this and
 * releases the service last. Advertising state lives in that singleton, not in this module, so the
 * update calls act on whatever it is running. Queries answer through Promises, and the settings
 * openers fall back to the general settings screen when a specific one cannot start.
 */
package com.draravik;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import kotlin.Unit;
import kotlin.text.StringsKt;

public final class BLEAdvertiserModule extends ReactContextBaseJavaModule {
    public BLEAdvertiserModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this exact string, so renaming it breaks callers on
        // that side.
        return "BLEAdvertiserModule";
    }

    @ReactMethod
    public final void startAdvertising(ReadableArray payload) {
        // Each JS number is narrowed with a byte cast that keeps only the low eight bits: 200
        // becomes -56 (0xC8 on the air) and 300 becomes 44.
        byte[] buffer = new byte[payload.size()];
        for (int index = 0; index < buffer.length; index++) {
            buffer[index] = (byte) payload.getInt(index);
        }
        // Stop the current advertisement before advertising the new payload.
        BleEngine.instance.stopAdvertising();
        // The foreground service is requested before the engine starts advertising;
        // startRotatingAdvertising keeps the same order.
        BLEForegroundServiceController.instance.startForegroundService(getReactApplicationContext());
        BleEngine.instance.startAdvertising(buffer);
    }

    @ReactMethod
    public final void startRotatingAdvertising(ReadableMap options) {
        // A missing, null or blank secret makes the whole call a no-op: no service is started,
        // nothing is advertised and nothing is reported back.
        String deviceSecretHex = options.hasKey("deviceSecretHex") ? options.getString("deviceSecretHex") : null;
        if (deviceSecretHex != null && !StringsKt.isBlank(deviceSecretHex)) {
            // Absent keys take defaults: a 15 second interval, version 2, flags 0, zero time
            // offset and no local nonce.
            int intervalSeconds = options.hasKey("intervalSeconds") ? options.getInt("intervalSeconds") : 15;
            int version = options.hasKey("version") ? options.getInt("version") : 2;
            int flags = options.hasKey("flags") ? options.getInt("flags") : 0;
            // JavaScript numbers arrive as doubles and the map has no long getter, so the offset
            // is truncated toward zero, e.g. 1500.9 becomes 1500 ms; updateTimeOffsetMs does the
            // same.
            long timeOffsetMs = options.hasKey("timeOffsetMs") ? (long) options.getDouble("timeOffsetMs") : 0;
            String localBeaconNonceHex =
                    options.hasKey("localBeaconNonceHex") ? options.getString("localBeaconNonceHex") : null;
            boolean receiverNonceRequired =
                    options.hasKey("receiverNonceRequired") ? options.getBoolean("receiverNonceRequired") : false;
            String expectedReceiverId =
                    options.hasKey("expectedReceiverId") ? options.getString("expectedReceiverId") : null;
            String expectedOrgId =
                    options.hasKey("expectedOrgId") ? options.getString("expectedOrgId") : null;
            // Defaults to true while receiverNonceRequired defaults to false, so omitting both
            // passes scanning enabled with the nonce not required.
            boolean enableReceiverNonceScan =
                    options.hasKey("enableReceiverNonceScan") ? options.getBoolean("enableReceiverNonceScan") : true;

            BLEForegroundServiceController.instance.startForegroundService(getReactApplicationContext());
            BleEngine.instance.startRotatingAdvertising(
                    deviceSecretHex,
                    intervalSeconds,
                    version,
                    flags,
                    timeOffsetMs,
                    localBeaconNonceHex,
                    receiverNonceRequired,
                    expectedReceiverId,
                    expectedOrgId,
                    enableReceiverNonceScan
            );
        }
    }

    /**
     * The update methods only forward to the engine; they neither start nor stop the foreground
     * service.
     */
    @ReactMethod
    public final void updateRotationFlags(int flags) {
        BleEngine.instance.updateRotationFlags(flags);
    }

    @ReactMethod
    public final void updateTimeOffsetMs(double timeOffsetMs) {
        BleEngine.instance.updateTimeOffsetMs((long) timeOffsetMs);
    }

    @ReactMethod
    public final void updateLocalBeaconNonce(String nonceHex) {
        BleEngine.instance.updateLocalBeaconNonce(nonceHex);
    }

    @ReactMethod
    public final void updateReceiverContext(ReadableMap options) {
        // Every call sends all three values: an absent key is passed as null or false, so the
        // engine cannot tell it from an explicit null.
        String expectedReceiverId =
                options.hasKey("expectedReceiverId") ? options.getString("expectedReceiverId") : null;
        String expectedOrgId =
                options.hasKey("expectedOrgId") ? options.getString("expectedOrgId") : null;
        boolean receiverNonceRequired =
                options.hasKey("receiverNonceRequired") ? options.getBoolean("receiverNonceRequired") : false;
        BleEngine.instance.updateReceiverContext(expectedReceiverId, expectedOrgId, receiverNonceRequired);
    }

    @ReactMethod
    public final void stopAdvertising() {
        // Rotation is stopped before the current advertisement, and the foreground service is
        // released only after both engine calls return.
        BleEngine.instance.stopRotation();
        BleEngine.instance.stopAdvertising();
        BLEForegroundServiceController.instance.stopForegroundService(getReactApplicationContext());
    }

    /**
     * Resolves with a map for the receiver the engine hands to the callback, or null when none is
     * found; a SecurityException, such as missing Bluetooth permission, also resolves null, while
     * any other exception from starting the scan rejects with ERR_BLUETOOTH_SCAN.
     */
    @ReactMethod
    public final void scanForReceiver(int timeoutMs, Promise promise) {
        try {
            // The callback receives null when no receiver was found.
            BleEngine.instance.scanForReceiver(timeoutMs, result -> {
                if (result == null) {
                    promise.resolve(null);
                    // The engine's callback is a Kotlin function returning Unit, so each path must
                    // return Unit.INSTANCE.
                    return Unit.INSTANCE;
                }
                WritableMap map = Arguments.createMap();
                map.putString("orgId", result.getOrgId());
                map.putString("receiverId", result.getReceiverId());
                map.putString("locationId", result.getLocationId());
                // rcvNonce is left out of the map when absent, whereas orgId, receiverId and
                // locationId are always put, even as null.
                if (result.getRcvNonce() != null) {
                    map.putString("rcvNonce", result.getRcvNonce());
                }
                map.putInt("rssi", result.getRssi());
                promise.resolve(map);
                return Unit.INSTANCE;
            });
        } catch (SecurityException error) {
            promise.resolve(null);
        } catch (Exception error) {
            promise.reject("ERR_BLUETOOTH_SCAN", error);
        }
    }

    @ReactMethod
    public final void stopReceiverScan() {
        BleEngine.instance.stopReceiverScan();
    }

    /**
     * Below API 29 the thermal status call does not exist, so the result stays "none"; a missing
     * PowerManager is also read as none.
     */
    @ReactMethod
    public final void getThermalState(Promise promise) {
        try {
            String state = "none";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                PowerManager powerManager =
                        getReactApplicationContext().getSystemService(PowerManager.class);
                int status = powerManager != null
                        ? powerManager.getCurrentThermalStatus()
                        : PowerManager.THERMAL_STATUS_NONE;
                switch (status) {
                    case PowerManager.THERMAL_STATUS_NONE:
                        state = "none";
                        break;
                    case PowerManager.THERMAL_STATUS_LIGHT:
                        state = "light";
                        break;
                    case PowerManager.THERMAL_STATUS_MODERATE:
                        state = "moderate";
                        break;
                    // The platform's SEVERE level is reported as "serious", EMERGENCY and SHUTDOWN
                    // both as "shutdown", and any other code as "unknown".
                    case PowerManager.THERMAL_STATUS_SEVERE:
                        state = "serious";
                        break;
                    case PowerManager.THERMAL_STATUS_CRITICAL:
                        state = "critical";
                        break;
                    case PowerManager.THERMAL_STATUS_EMERGENCY:
                    case PowerManager.THERMAL_STATUS_SHUTDOWN:
                        state = "shutdown";
                        break;
                    default:
                        state = "unknown";
                        break;
                }
            }
            promise.resolve(state);
        } catch (Exception error) {
            promise.reject("ERR_THERMAL_STATE", error);
        }
    }

    @ReactMethod
    public final void isBatteryOptimizationEnabled(Promise promise) {
        try {
            PowerManager powerManager =
                    getReactApplicationContext().getSystemService(PowerManager.class);
            String packageName = getReactApplicationContext().getPackageName();
            // The result inverts the exemption check: an exempt app resolves false, and a missing
            // PowerManager counts as not exempt, so it resolves true.
            boolean ignoring =
                    powerManager != null ? powerManager.isIgnoringBatteryOptimizations(packageName) : false;
            promise.resolve(!ignoring);
        } catch (Exception error) {
            promise.reject("ERR_BATTERY_OPTIMIZATION", error);
        }
    }

    @ReactMethod
    public final void areNotificationsEnabled(Promise promise) {
        try {
            promise.resolve(NotificationManagerCompat.from(getReactApplicationContext()).areNotificationsEnabled());
        } catch (Exception error) {
            promise.reject("ERR_NOTIFICATIONS", error);
        }
    }

    @ReactMethod
    public final void isBluetoothEnabled(Promise promise) {
        try {
            // A SecurityException resolves false, reporting Bluetooth as off instead of failing
            // the promise.
            promise.resolve(BleEngine.instance.isBluetoothEnabled());
        } catch (SecurityException error) {
            promise.resolve(false);
        } catch (Exception error) {
            promise.reject("ERR_BLUETOOTH_STATE", error);
        }
    }

    @ReactMethod
    public final void openBluetoothSettings() {
        try {
            // If this screen cannot be launched, general settings open instead; that fallback is
            // not wrapped, so its own failure reaches the bridge.
            startSettingsIntent(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } catch (Exception error) {
            startSettingsIntent(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    @ReactMethod
    public final void openBatteryOptimizationSettings() {
        try {
            startSettingsIntent(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        } catch (Exception error) {
            startSettingsIntent(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    @ReactMethod
    public final void openAppNotificationSettings() {
        try {
            // API 26 and later get the per-app notification screen keyed by the package extra;
            // older versions get the app details screen addressed by a package: URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getReactApplicationContext().getPackageName());
                startSettingsIntent(intent);
            } else {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getReactApplicationContext().getPackageName(), null));
                startSettingsIntent(intent);
            }
        } catch (Exception error) {
            startSettingsIntent(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    private final void startSettingsIntent(Intent intent) {
        // Activities started from an application context rather than an Activity must carry
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses to launch them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);
    }
}
