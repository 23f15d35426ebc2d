/*
 * Declares an abstract class with no fields, constructors or methods.
 */
package com.draravik;

public abstract class PlaceholderV {}
