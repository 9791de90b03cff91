/*
 * Holds shared HTTP connection, read and write timeouts, each set to 30 in whatever unit the
 * reading HTTP client applies.
 */
package com.lannedor.billpay;

public class  AppConfigs {

    public static final int HTTP_CONNECTION_TIMEOUT = 30;
    public static final int HTTP_READ_TIMEOUT = 30;
    public static final int HTTP_WRITE_TIMEOUT = 30;
}
