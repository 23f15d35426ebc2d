// Stand-in for React Native's ReadableArray: the members this app calls.
package com.facebook.react.bridge;

public interface ReadableArray {
  int size();

  int getInt(int index);

  String getString(int index);
}
