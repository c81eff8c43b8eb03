/*
 * Runs a background service that owns one Bluetooth LE GATT client and talks to screens only
 * through broadcasts. A connect request closes any earlier client and opens a new one. The GATT
 * callback then records the link state, broadcasts it and, once connected, starts service
 * discovery. When discovery ends it subscribes to each notifying or indicating characteristic, and
 * it rebroadcasts each value the meter pushes as raw bytes. The GATT callback writes mConnected,
 * and the receiver reads it whenever a screen asks for the state.
 */
package com.alvovan.docsky;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * Keeps the GATT connection to the meter. Screens ask it to connect with ACTION_CONNECT ("ADDRESS")
 * and for the current state with ACTION_GET_CONNECT; it broadcasts state changes and every record
 * the meter notifies, as ACTION_DATA_AVAILABLE with the bytes under "Data".
 */
public class BLEService extends Service {
	public static final String ACTION_CONNECT = "com.alvovan.docsky.ACTION_CONNECT";
	public static final String ACTION_GET_CONNECT = "com.alvovan.docsky.ACTION_GET_CONNECT";
	public static final String ACTION_GATT_CONNECTED = "com.alvovan.docsky.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.alvovan.docsky.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_DATA_AVAILABLE = "com.alvovan.docsky.ACTION_DATA_AVAILABLE";

	/**
	 * This is the standard Client Characteristic Configuration descriptor; the value written to it
	 * tells the peripheral whether to send notifications or indications.
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * This is the one live client. It is null until the first connect, replaced on each connect,
	 * and closed in onDestroy.
	 */
	private BluetoothGatt mGatt;
	/**
	 * This holds the last state reported by the callback. It is reset to false when connect drops
	 * the old client, so a state query made before the new callback fires answers disconnected.
	 */
	private boolean mConnected = false;

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(ACTION_CONNECT);
		filter.addAction(ACTION_GET_CONNECT);
		// The receiver is registered here and unregistered in onDestroy; the two calls must stay
		// paired.
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		if (mGatt != null) {
			mGatt.close();
			mGatt = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter holds only these two actions, so the else branch handles
			// ACTION_GET_CONNECT. It answers with a broadcast, not a return value.
			if (ACTION_CONNECT.equals(intent.getAction())) {
				connect(intent.getStringExtra("ADDRESS"));
			} else {
				sendBroadcast(new Intent(mConnected ? ACTION_GATT_CONNECTED : ACTION_GATT_DISCONNECTED));
			}
		}
	};

	private void connect(String address) {
		Log.d("BLEService", "connect : " + address);
		// The old client is closed first so that only one connection to a meter exists at a time.
		if (mGatt != null) {
			mGatt.close();
			mConnected = false;
		}
		// With autoConnect false this is a direct connection attempt. Its outcome arrives later
		// through mGattCallback.
		mGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(this, false, mGattCallback);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Any state other than STATE_CONNECTED counts as disconnected: connecting,
			// disconnecting or disconnected.
			mConnected = (newState == BluetoothProfile.STATE_CONNECTED);
			sendBroadcast(new Intent(mConnected ? ACTION_GATT_CONNECTED : ACTION_GATT_DISCONNECTED));
			if (mConnected) {
				gatt.discoverServices();
			}
		}

		/**
		 * The meter sends its records by notification, so every characteristic that can notify or
		 * indicate is subscribed to.
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			for (BluetoothGattService service : gatt.getServices()) {
				for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
					int properties = c.getProperties();
					// This skips characteristics that have neither flag. For example, a read-only
					// characteristic (0x02) is skipped, while one with notify (0x10) goes on.
					if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) {
						continue;
					}
					// This call only enables delivery on the phone; the descriptor write below is
					// what asks the meter to send.
					gatt.setCharacteristicNotification(c, true);
					BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
					if (descriptor != null) {
						// Notification wins when both flags are set. For example, properties 0x30
						// get ENABLE_NOTIFICATION_VALUE.
						descriptor.setValue((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
								? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
								: BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
						gatt.writeDescriptor(descriptor);
					}
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			intent.putExtra("Data", characteristic.getValue());
			sendBroadcast(intent);
		}
	};
}
