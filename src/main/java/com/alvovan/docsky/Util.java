package com.alvovan.docsky;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class Util {

	/**
	 * Parses "yy-M-d H:m:s" text, such as a meter record's time. Returns null when the text is no
	 * date; with lenient false, out-of-range fields such as month 13 count as no date.
	 */
	public static Date parseDateString(String text, boolean lenient) {
		SimpleDateFormat format = new SimpleDateFormat("yy-M-d H:m:s");
		format.setLenient(lenient);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The phone's paired devices, or null when it has no Bluetooth adapter.
	 */
	public static Set<BluetoothDevice> getBondedDevices() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter == null ? null : adapter.getBondedDevices();
	}
}
