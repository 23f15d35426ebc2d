/*
 * Holds one mutable static int, js_bundle, set to a fixed literal.
 */
package com.draravik;

public abstract class ResourceIds {
  public static int js_bundle = 2131623936;
}
