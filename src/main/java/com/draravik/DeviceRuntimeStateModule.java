/*
 * Reports to JavaScript whether the screen is interactive and whether the device is locked, as a
 * map resolved on a promise. It reads PowerManager and KeyguardManager from system services and
 * derives an unlocked flag from both.
 */
package com.draravik;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public final class DeviceRuntimeStateModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext reactContext;

  public DeviceRuntimeStateModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "DeviceRuntimeStateModule";
  }

  @ReactMethod
  public final void getState(Promise promise) {
    try {
      // If a service is missing or of another type, the defaults below assume an awake screen and
      // an unlocked device.
      PowerManager powerManager = null;
      Object powerService = reactContext.getSystemService(Context.POWER_SERVICE);
      if (powerService instanceof PowerManager) {
        powerManager = (PowerManager) powerService;
      }

      KeyguardManager keyguardManager = null;
      Object keyguardService = reactContext.getSystemService(Context.KEYGUARD_SERVICE);
      if (keyguardService instanceof KeyguardManager) {
        keyguardManager = (KeyguardManager) keyguardService;
      }

      boolean isInteractive = powerManager != null ? powerManager.isInteractive() : true;
      boolean isDeviceLocked = keyguardManager != null ? keyguardManager.isDeviceLocked() : false;
      // Unlocked needs both conditions, e.g. interactive true with locked true gives false, and a
      // screen that is off gives false even when unlocked.
      boolean isUnlocked = isInteractive && !isDeviceLocked;

      WritableMap payload = Arguments.createMap();
      payload.putString("platform", "android");
      payload.putBoolean("isInteractive", isInteractive);
      payload.putBoolean("isDeviceLocked", isDeviceLocked);
      payload.putBoolean("isUnlocked", isUnlocked);
      payload.putString("source", "native");
      // The payload also carries fixed platform and source strings so the JavaScript side can tell
      // where the values came from.
      promise.resolve(payload);
    } catch (Exception err) {
      // Any exception while reading the services rejects with this fixed code, the exception
      // message and the exception itself.
      promise.reject("DEVICE_RUNTIME_STATE_ERROR", err.getMessage(), err);
    }
  }
}
