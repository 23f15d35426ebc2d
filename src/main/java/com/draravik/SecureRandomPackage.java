/*
 * Registers one SecureRandomModule per React context and no view managers.
 */
package com.draravik;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SecureRandomPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // The ArrayList copy gives a resizable module list, while the view-manager list is the
    // immutable shared empty list.
    return new ArrayList<>(Arrays.asList(new SecureRandomModule(reactContext)));
  }

  @Override
  public List createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
