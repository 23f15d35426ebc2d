package com.draravik;

import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.RuntimeEnvironment;

/** Starts the host that MainApplication builds and hands out its modules by name, as JS finds them. */
final class TestHost {
  private TestHost() {}

  static ReactApplicationContext start() {
    return ((MainApplication) RuntimeEnvironment.getApplication()).getReactHost().start();
  }

  @SuppressWarnings("unchecked")
  static <T> T module(String name) {
    return (T) start().getNativeModule(name);
  }
}
