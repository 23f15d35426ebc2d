/*
 * Returns cryptographically strong random bytes to JavaScript as a Base64 string, drawn from one
 * SecureRandom instance kept for the module's life.
 */
package com.draravik;

import android.util.Base64;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.security.SecureRandom;

public final class SecureRandomModule extends ReactContextBaseJavaModule {
  private final SecureRandom secureRandom;

  public SecureRandomModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.secureRandom = new SecureRandom();
  }

  @Override
  public String getName() {
    return "SecureRandomModule";
  }

  @ReactMethod
  public final void getRandomBytes(int length, Promise promise) {
    // A zero or negative length rejects with ERR_LENGTH before any buffer is allocated.
    if (length <= 0) {
      promise.reject("ERR_LENGTH", "Length must be positive.");
      return;
    }

    try {
      byte[] buffer = new byte[length];
      secureRandom.nextBytes(buffer);
      // NO_WRAP keeps the output on one line; e.g. 16 bytes encode to 24 characters including
      // padding.
      String base64Value = Base64.encodeToString(buffer, Base64.NO_WRAP);
      promise.resolve(base64Value);
    } catch (Exception err) {
      // Any exception rejects with ERR_SECURE_RANDOM and carries the exception itself.
      promise.reject("ERR_SECURE_RANDOM", err);
    }
  }
}
