// Stand-in for React Native's ReactHost. Started, it makes one ReactApplicationContext and every
// package's native modules in it; no JS bundle runs, so headless tasks handed to it are logged.
package com.facebook.react;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import java.util.ArrayList;
import java.util.List;

public class ReactHost {
  private static final String TAG = "ReactHost";

  private final Context context;
  private final List<ReactPackage> packages;
  private ReactApplicationContext currentReactContext;

  public ReactHost(Context context, List<ReactPackage> packages) {
    this.context = context;
    this.packages = new ArrayList<>(packages);
  }

  /**
   * Builds the context at once and returns it, whereas React Native's start returns a task that
   * completes later.
   */
  public synchronized ReactApplicationContext start() {
    if (!ReactNativeApplicationEntryPoint.loaded) {
      throw new IllegalStateException("React Native is not loaded: call loadReactNative first");
    }
    if (currentReactContext == null) {
      ReactApplicationContext reactContext = new ReactApplicationContext(context);
      for (ReactPackage reactPackage : packages) {
        for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
          reactContext.addNativeModule(module);
        }
      }
      currentReactContext = reactContext;
    }
    return currentReactContext;
  }

  public synchronized ReactApplicationContext getCurrentReactContext() {
    return currentReactContext;
  }

  public void startHeadlessTask(HeadlessJsTaskConfig config) {
    start();
    Log.i(TAG, "Headless task " + config.getTaskKey() + " " + config.getData());
  }
}
