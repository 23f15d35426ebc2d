/*
 * Builds the app's React host on first use from the autolinked package list plus this app's own
 * packages. On process start it loads React Native and queues the training job.
 */
package com.draravik;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeApplicationEntryPoint;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactHost;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class MainApplication extends Application implements ReactApplication {
  /**
   * Lazy, so the host is built on the first getReactHost call rather than in the constructor,
   * after the Application is attached.
   */
  private final Lazy<ReactHost> reactHost;

  public MainApplication() {
    this.reactHost = LazyKt.lazy(() -> createReactHost(this));
  }

  private static final ReactHost createReactHost(MainApplication application) {
    // PackageList returns a mutable ArrayList, so the local packages below can be appended after
    // the autolinked ones.
    ArrayList<ReactPackage> packages = new PackageList(application).getPackages();
    packages.add(new BLEAdvertiserPackage());
    packages.add(new DraravikEnvPackage());
    packages.add(new DraraVikPackage());
    packages.add(new SecureRandomPackage());
    packages.add(new SensorEnginePackage());
    packages.add(new DeviceRuntimeStatePackage());
    return DefaultReactHost.getDefaultReactHost(application.getApplicationContext(), packages);
  }

  @Override
  public ReactHost getReactHost() {
    return reactHost.getValue();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    ReactNativeApplicationEntryPoint.loadReactNative(this);
    // Runs at each process start, after React Native is loaded, with the application context.
    HpsTrainingScheduler.instance.enqueueTraining(getApplicationContext());
  }
}
