// Stand-in for React Native's DefaultNewArchitectureEntryPoint: the stand-in host has no Fabric
// renderer.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  private DefaultNewArchitectureEntryPoint() {}

  public static boolean getFabricEnabled() {
    return false;
  }
}
