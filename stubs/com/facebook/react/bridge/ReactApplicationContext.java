// Stand-in for React Native's ReactApplicationContext, which the host makes once it starts: it
// holds the native modules by name and the lifecycle listeners. No JS runs here, so a JS module
// (such as RCTDeviceEventEmitter) logs each call made on it instead.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {
  private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
  private final List<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();

  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }

  public void addNativeModule(NativeModule module) {
    nativeModules.put(module.getName(), module);
  }

  public NativeModule getNativeModule(String moduleName) {
    return nativeModules.get(moduleName);
  }

  public Collection<NativeModule> getNativeModules() {
    return nativeModules.values();
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    lifecycleEventListeners.add(listener);
  }

  public void onHostResume() {
    lifecycleEventListeners.forEach(LifecycleEventListener::onHostResume);
  }

  public void onHostPause() {
    lifecycleEventListeners.forEach(LifecycleEventListener::onHostPause);
  }

  public void onHostDestroy() {
    lifecycleEventListeners.forEach(LifecycleEventListener::onHostDestroy);
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    String tag = jsInterface.getSimpleName();
    Object module = Proxy.newProxyInstance(
        jsInterface.getClassLoader(),
        new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          Log.i(tag, method.getName() + " " + Arrays.toString(args));
          return null;
        });
    return jsInterface.cast(module);
  }
}
