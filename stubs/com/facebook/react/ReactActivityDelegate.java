// Stand-in for React Native's ReactActivityDelegate. It starts the application's host and shows a
// plain view naming the main component where the JS root view would be.
package com.facebook.react;

import android.app.Activity;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;
  private ReactApplicationContext reactContext;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  void onCreate() {
    reactContext = ((ReactApplication) activity.getApplication()).getReactHost().start();
    TextView rootView = new TextView(activity);
    rootView.setText(mainComponentName);
    activity.setContentView(rootView);
  }

  void onResume() {
    reactContext.onHostResume();
  }

  void onPause() {
    reactContext.onHostPause();
  }

  void onDestroy() {
    reactContext.onHostDestroy();
  }
}
