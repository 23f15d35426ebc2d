/*
 * Registers one BLEAdvertiserModule per React context with the React Native bridge and supplies no
 * view managers.
 */
package com.draravik;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public final class BLEAdvertiserPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Collections.singletonList is immutable, so callers cannot add modules to this returned list.
    return Collections.singletonList(new BLEAdvertiserModule(reactContext));
  }

  @Override
  public List createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
