/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.pelvavik.criminalcase;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.pelvavik.criminalcase.permission.C2D_MESSAGE";
  }
}
