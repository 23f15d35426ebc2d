/*
 * Hosts the React Native UI for the registered component draravik, using the default delegate with
 * Fabric switched on or off by the new-architecture entry point.
 */
package com.draravik;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;

public final class MainActivity extends ReactActivity {
  @Override
  protected String getMainComponentName() {
    return "draravik";
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new DefaultReactActivityDelegate(
        this,
        getMainComponentName(),
        DefaultNewArchitectureEntryPoint.getFabricEnabled());
  }

  @Override
  protected void onCreate(Bundle bundle) {
    // Passing null instead of the saved bundle means the activity restores no prior state after
    // recreation, so the React screens start fresh.
    super.onCreate(null);
  }
}
