// Stand-in for React Native's WritableArray: the members this app calls.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
  void pushMap(ReadableMap map);

  void pushString(String value);
}
