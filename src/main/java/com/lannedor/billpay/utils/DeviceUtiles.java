/*
 * Builds a device code string from the first usable hardware identifier, tried in a fixed order:
 * build serial, telephony device id, Bluetooth address, then Wi-Fi MAC address. Each source gets
 * its own fixed prefix. If all of them fail, the code is built from the lengths of several Build
 * fields. Exceptions from each source are swallowed, so the chain moves on to the next one.
 */
package com.lannedor.billpay.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtiles {

	public static String getDeviceCode(Context context) {

		String serial = null;

		if (Build.VERSION.SDK_INT >= 9) {
			serial = Build.SERIAL;
		}

		// A serial is used only if it is known, at least 8 characters long and not all zeros. For
		// example, "ABCD1234XY" gives "8271BS" + "ABCD1234".
		if (serial != null && !"unknown".equalsIgnoreCase(serial) && serial.length() >= 8) {
			serial = serial.substring(0, 8);
			if(!serial.equalsIgnoreCase("00000000")){
				return "8271BS" + "" + serial;
			}
		}

		try {
			serial = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// Only a 15-character id is used, and characters 2 through 9 are kept. For example,
			// "351234567890123" gives "12345678".
			if(serial != null && serial.length() == 15){
				serial =  serial.substring(2, 10);
				if(!serial.equalsIgnoreCase("00000000")){
					return "8271IM" + "" + serial;
				}
			}
		} catch (Throwable e) { }

		try {
			serial = BluetoothAdapter.getDefaultAdapter().getAddress();
			if(serial != null){
				// Dashes are normalised to colons, and the first four octets are joined. For
				// example, "AA-BB-CC-DD-EE-FF" gives "AABBCCDD".
				String[] tokens =  serial.replace("-",":").split(":");
				if(tokens != null && tokens.length >= 4){
					serial = tokens[0]+tokens[1]+tokens[2]+tokens[3];
					return "8271BT" + "" + serial;
				}
			}
		} catch (Throwable e) { }

		try {
			serial = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			if(serial != null){
				String[] tokens =  serial.replace("-",":").split(":");
				if(tokens != null && tokens.length >= 4){
					serial = tokens[0]+tokens[1]+tokens[2]+tokens[3];
					return "8271WF" + "" + serial;
				}
			}
		} catch (Throwable e) { }

		final int m1 = Build.BOARD.length() % 10;
		final int m2 = Build.BRAND.length() % 10;
		final int m3 = Build.CPU_ABI.length() % 10;
		// Unlike the others, this length is not reduced modulo 10, so a 12-character DEVICE adds
		// two digits ("12") and makes the code longer.
		final int m4 = Build.DEVICE.length();
		final int m5 = Build.HOST.length() % 10;
		final int m6 = Build.ID.length() % 10;
		final int m7 = Build.PRODUCT.length() % 10;
		final int m8 = Build.TYPE.length() % 10;

		return "827174" + "" + m1 + "" + m2 + "" + m3 + "" + m4 + "" + m5 + "" + m6 + "" + m7 + "" + m8;
	}
}
