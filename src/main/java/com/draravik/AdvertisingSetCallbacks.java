/*
 * Casts any object to AdvertisingSetCallback; a non-matching object throws ClassCastException,
 * while null passes through.
 */
package com.draravik;

import android.bluetooth.le.AdvertisingSetCallback;

public abstract class AdvertisingSetCallbacks {
  public static AdvertisingSetCallback toAdvertisingSetCallback(Object callback) {
    return (AdvertisingSetCallback) callback;
  }
}
