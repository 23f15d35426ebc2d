// Stand-in for React Native's ReactContextBaseJavaModule: a native module made in a context.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext reactApplicationContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    this.reactApplicationContext = reactContext;
  }

  protected final ReactApplicationContext getReactApplicationContext() {
    return reactApplicationContext;
  }

  /** Called when the host lets the module go; nothing to free unless the module holds some. */
  public void invalidate() {}

  /** The constants JS reads on the module; none unless the module gives them. */
  public Map<String, Object> getConstants() {
    return null;
  }
}
