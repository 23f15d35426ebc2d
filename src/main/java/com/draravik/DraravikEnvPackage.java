/*
 * Supplies the bridge with the environment constants module once MainApplication appends this
 * package to its list.
 */
package com.draravik;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers DraravikEnvModule only, in a mutable list; contributes no view managers.
 */
public final class DraravikEnvPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Wrapping Arrays.asList in an ArrayList makes the list resizable, unlike the fixed-size view
    // Arrays.asList returns.
    return new ArrayList<>(Arrays.asList(new DraravikEnvModule(reactContext)));
  }

  @Override
  public List createViewManagers(ReactApplicationContext reactContext) {
    return new ArrayList<>();
  }
}
