// Stand-in for React Native's generated PackageList: this app has no autolinked libraries.
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;

public final class PackageList {
  public PackageList(Application application) {}

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
