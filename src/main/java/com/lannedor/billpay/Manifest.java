/*
 * Holds the fully qualified names of the app's two custom permissions as string constants for code
 * that checks or requests them.
 */
package com.lannedor.billpay;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.lannedor.billpay.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.lannedor.billpay.permission.MAPS_RECEIVE";
  }
}
