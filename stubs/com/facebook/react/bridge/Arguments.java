// Stand-in for React Native's com.facebook.react.bridge.Arguments, which makes native (JNI) maps
// and arrays that cannot load on a desktop JVM. These are plain Java maps and lists.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class Arguments {
  private Arguments() {}

  public static WritableMap createMap() {
    return new JavaMap();
  }

  public static WritableArray createArray() {
    return new JavaArray();
  }

  /** Copies every extra of the bundle into a new map. */
  public static WritableMap fromBundle(Bundle bundle) {
    WritableMap map = createMap();
    // Values go in unconverted, so a nested Bundle or array stays one; React Native's fromBundle
    // turns them into maps and arrays.
    for (String key : bundle.keySet()) {
      ((JavaMap) map).put(key, bundle.get(key));
    }
    return map;
  }

  private static final class JavaMap extends LinkedHashMap<String, Object> implements WritableMap {
    @Override
    public boolean hasKey(String name) {
      return containsKey(name);
    }

    @Override
    public String getString(String name) {
      return (String) get(name);
    }

    @Override
    public int getInt(String name) {
      // A missing key fails here with a NullPointerException; React Native's map throws
      // NoSuchKeyException.
      return ((Number) get(name)).intValue();
    }

    @Override
    public double getDouble(String name) {
      return ((Number) get(name)).doubleValue();
    }

    @Override
    public boolean getBoolean(String name) {
      return (Boolean) get(name);
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
      Iterator<String> keys = keySet().iterator();
      return new ReadableMapKeySetIterator() {
        @Override
        public boolean hasNextKey() {
          return keys.hasNext();
        }

        @Override
        public String nextKey() {
          return keys.next();
        }
      };
    }

    @Override
    public void putString(String key, String value) {
      put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
      put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
      put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
      put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
      put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
      put(key, value);
    }
  }

  private static final class JavaArray extends ArrayList<Object> implements WritableArray {
    @Override
    public int getInt(int index) {
      return ((Number) get(index)).intValue();
    }

    @Override
    public String getString(int index) {
      return (String) get(index);
    }

    @Override
    public void pushMap(ReadableMap map) {
      add(map);
    }

    @Override
    public void pushString(String value) {
      add(value);
    }
  }
}
