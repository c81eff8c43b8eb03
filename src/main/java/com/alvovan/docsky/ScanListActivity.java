package com.alvovan.docsky;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovan.docsky.Data.GlobalData;
import com.terlici.dragndroplist.DragNDropListView;
import com.terlici.dragndroplist.DragNDropSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for choosing and ordering the paired meters; the chosen names and addresses are stored in
 * GlobalData as two index-aligned arrays.
 */
public class ScanListActivity extends Activity {

	private GlobalData mGD;
	private Button btnScn;

	private DragNDropSimpleAdapter dragAdapter;
	private DragNDropListView list;
	/**
	 * Row data for the drag list; each map holds one device name under "col_1", the key the
	 * adapters bind to R.id.text.
	 */
	private List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
	/**
	 * Device name to address. Keyed by name, so two devices with the same name keep only the last
	 * address.
	 */
	private HashMap<String, String> deviceMap = new HashMap<String, String>();
	private ArrayList<BluetoothDevice> dataArray = new ArrayList<BluetoothDevice>();

	private ImageView back;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_list);

		// Use this check to determine whether BLE is supported on the device.
		// Then you can
		// selectively disable BLE-related features.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			finish();
		}

		mGD = (GlobalData) getApplicationContext();

		back = (ImageView) findViewById(R.id.back);
		// Saving reads the names back from the adapter's row views, so the stored order is the
		// order left on screen after dragging.
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String btName[] = null;
				String btAddress[] = null;

				// Each row's view is built from the adapter at its position, so rows scrolled off
				// screen are saved too, at their own index.
				int childCount = list.getCount();
				if (childCount > 0) {
					btName = new String[childCount];
					btAddress = new String[childCount];

					for (int i = 0; i < childCount; i++) {

						View ll = list.getAdapter().getView(i, null, list);
						if (ll == null) {
							continue;
						}
						TextView tmpView = (TextView) ll.findViewById(R.id.text);

						String name = tmpView.getText().toString();

						String address = deviceMap.get(name);

						btAddress[i] = address;
						btName[i] = name;

					} // for (int i = 0; i < childCount; i++) {

				}

				// With an empty list both arrays stay null, which clears the saved setting.
				mGD.setBTNameGlucose(btName);
				mGD.setBTAddressGlucose(btAddress);

				finish();
			}
		});

		btnScn = (Button) findViewById(R.id.btnScn);
		btnScn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// startLeScan clears the same collections again, so this clearing is repeated
				// before every scan.
				if (fillMaps != null) {
					dataArray.clear();
					fillMaps.clear();
				}

				if (deviceMap != null) {
					deviceMap.clear();
				}

				startLeScan();
			}
		});

		// bind list view
		list = (DragNDropListView) findViewById(android.R.id.list);
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				askDeleteRow(pos);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		loadPreviousSetting();

	} // protected void onCreate(Bundle savedInstanceState)

	@Override
	public void onResume() {

		super.onResume();

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// Registered here and unregistered in onPause, so discovery results only arrive while the
		// screen is in front. Keep the two calls paired.
		registerReceiver(mReceiver, filter);

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
		// Ensures Bluetooth is enabled on the device. If Bluetooth is not
		// currently enabled,
		// show a dialog that leads the user to the Bluetooth settings.
		if (!mBluetoothAdapter.isEnabled()) {

			AlertDialog.Builder alert = new AlertDialog.Builder(this,
					R.style.CustomDialogTheme);

			alert.setTitle(R.string.text_bt_title);
			alert.setMessage(R.string.text_bt_message);

			alert.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							startActivity(new Intent(
									Settings.ACTION_BLUETOOTH_SETTINGS));

						}
					});
			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Canceled.
						}
					});
			AlertDialog dialog = alert.create();

			dialog.show();
		} // if (!mBluetoothAdapter.isEnabled()) {

	}

	@Override
	public void onPause() {
		super.onPause();

		unregisterReceiver(mReceiver);
	}

	/**
	 * Runs a classic Bluetooth discovery and fills the lists from mReceiver, which tells the bound
	 * adapter of each row it adds. The rows are rebound when the timer below ends.
	 */
	private void startLeScan() {

		if (fillMaps != null) {
			dataArray.clear();
			fillMaps.clear();
		}

		if (deviceMap != null) {
			deviceMap.clear();
		}

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.startDiscovery();

		startLoad(null, "Searching...");
		// 3 * 1 * 1000 = 3000 ms total with 1000 ms ticks. onTick does nothing, so only the finish
		// matters.
		new CountDownTimer(3 * 1 * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {

				stopLoad();

				Log.d("test123", "timer - fillMaps.size()" + fillMaps.size());

				String[] from = new String[] { "col_1" };
				int[] to = new int[] { R.id.text };

				// Rebinding a new adapter over fillMaps shows whatever the receiver added during
				// the three seconds.
				dragAdapter = new DragNDropSimpleAdapter(ScanListActivity.this,
						fillMaps, R.layout.row_pair_device, from, to,
						R.id.handler);

				list.setDragNDropAdapter(dragAdapter);

			}
		}.start();

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Discovery has found a device. Get the BluetoothDevice
				// object and its info from the Intent.
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A device without a name is listed under its address.
				String deviceName = device.getName() != null ? device.getName() : device.getAddress();
				String deviceHardwareAddress = device.getAddress(); // MAC
																	// address

				Byte[] addressBytes = stringToByteArray(deviceHardwareAddress);
				// stringToByteArray returns signed bytes, so the mask restores 0..255. For example
				// "93" parses to 147, becomes byte -109, and masks back to 147.
				int first = (addressBytes[1] & 0x000000FF);
				int second = (addressBytes[2] & 0x000000FF);

				Log.d("test123", "first : " + first);
				Log.d("test123", "second : " + second);

				Log.d("test123", "addressBytes[1] : " + addressBytes[1]);
				Log.d("test123", "addressBytes[2] : " + addressBytes[2]);

				// only keep devices whose MAC address bytes 1 and 2 are 7A:93
				if (first == 122 && second == 147) {
					Log.d("test123", "yaya");

					// A device found twice in one scan gets two rows, while deviceMap keeps a
					// single entry for it.
					deviceMap.put(deviceName, device.getAddress());
					dataArray.add(device);

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("col_1", deviceName);

					fillMaps.add(map);
					dragAdapter.notifyDataSetChanged();
				}

				Log.d("test123", "onReceive(name) : " + device.getName());
				Log.d("test123", "onReceive(type) : " + device.getType());
				Log.d("test123", "onReceive(address) : " + device.getAddress()); // MAC
																					// address
				Log.d("test123", "onReceive(string) : " + device.toString());

			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scan_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Rebuilds the list from the arrays saved by the back button. btAddress must be at least as
	 * long as btName.
	 */
	private void loadPreviousSetting() {

		if (fillMaps != null) {
			dataArray.clear();
			fillMaps.clear();
		}

		if (deviceMap != null) {
			deviceMap.clear();
		}

		String[] from = new String[] { "col_1" };
		int[] to = new int[] { R.id.text };

		String btName[] = mGD.getBTNameGlucose();
		String btAddress[] = mGD.getBTAddressGlucose();

		if (btName != null) {
			for (int i = 0; i < btName.length; i++) {

				deviceMap.put(btName[i], btAddress[i]);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("col_1", btName[i]);

				fillMaps.add(map);

			} // for (int i=0; i < btName.length; i++) {

		} // if (btName != null) {

		dragAdapter = new DragNDropSimpleAdapter(this, fillMaps,
				R.layout.row_pair_device, from, to, R.id.handler);

		list.setDragNDropAdapter(dragAdapter);

	} // private void loadPreviousSetting() {

	/**
	 * Only the row in fillMaps is removed; deviceMap and dataArray keep the entry. The deleted
	 * name still drops out of the saved setting, because saving reads the remaining rows.
	 */
	private void askDeleteRow(final int pos) {

		HashMap<String, String> map = fillMaps.get(pos);

		final String name = map.get("col_1");

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		// Setting Dialog Title
		alertDialog.setTitle("Remind");

		// Setting Dialog Message
		alertDialog.setMessage("Delete " + name + " ?");

		// Setting OK Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						String[] from = new String[] { "col_1" };
						int[] to = new int[] { R.id.text };

						fillMaps.remove(pos);

						dragAdapter = new DragNDropSimpleAdapter(
								ScanListActivity.this, fillMaps,
								R.layout.row_pair_device, from, to, R.id.handler);

						list.setDragNDropAdapter(dragAdapter);

						dialog.dismiss();

					}
				});

		// Setting Cancel Button
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// Showing Alert Message
		alertDialog.show();

	} // private void askDeleteRow() {

	/**
	 * Expects six colon-separated hex parts. Fewer parts throw ArrayIndexOutOfBoundsException and
	 * a non-hex part throws NumberFormatException. byteValue keeps only the low 8 bits.
	 */
	private Byte[] stringToByteArray(String macAddress) {
		String[] macAddressParts = macAddress.split(":");
		Byte[] macAddressBytes = new Byte[6];
		for (int i = 0; i < 6; i++) {
			Integer hex = Integer.parseInt(macAddressParts[i], 16);
			macAddressBytes[i] = hex.byteValue();
		}
		return macAddressBytes;
	}

	protected void startLoad(String title, String message) {

		// Dismisses any dialog still showing so only one progress dialog is ever open.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		mProgressDialog = ProgressDialog.show(this, title, message);
	}

	protected void stopLoad() {

		if (mProgressDialog != null) {

			mProgressDialog.dismiss();
			// Nulling the field makes a second stopLoad a no-op.
			mProgressDialog = null;
		}
	}
}
