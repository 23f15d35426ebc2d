// Stand-in for React Native's ReactNativeApplicationEntryPoint. The real one loads the native
// libraries, which cannot load on a desktop JVM: this one only marks React Native loaded.
package com.facebook.react;

import android.content.Context;

public final class ReactNativeApplicationEntryPoint {
  static volatile boolean loaded;

  private ReactNativeApplicationEntryPoint() {}

  public static void loadReactNative(Context context) {
    loaded = true;
  }
}
