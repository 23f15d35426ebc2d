/*
 * Returns a new, unconfigured AdvertisingSetParameters.Builder on each call, ready for callers to
 * fill.
 */
package com.draravik;

import android.bluetooth.le.AdvertisingSetParameters;

public abstract class AdvertisingSetParametersFactory {
  public static AdvertisingSetParameters.Builder newBuilder() {
    return new AdvertisingSetParameters.Builder();
  }
}
