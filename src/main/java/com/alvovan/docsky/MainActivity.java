/*
 * Scans for Bluetooth LE devices that advertise a specific manufacturer-specific record and picks
 * one to connect to. It then shows and stores the glucose readings that the background BLE service
 * broadcasts back. onCreate starts the service and registers mGattUpdateReceiver, and onResume
 * starts a five-second scan whose timer chooses a device and broadcasts a connect request to the
 * service. When several devices match, the timer prefers addresses cached in GlobalData. Data
 * broadcasts are parsed into a timestamp and a value, converted to the chosen unit for display,
 * and inserted into the blood glucose provider with a per-user row cap. The progress spinner
 * blocks back navigation while it is visible.
 */
package com.alvovan.docsky;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovan.docsky.Data.GlobalData;
import com.alvovan.docsky.Database.BloodGlucoseProvider;
import com.alvovan.docsky.Setting.SettingUnitActivity;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class MainActivity extends Activity implements BluetoothAdapter.LeScanCallback{
	/**
	 * Per-user row cap for the glucose provider; insertGlucose deletes that user's lowest _id row
	 * once the count reaches this value, before inserting.
	 */
	private static final int MAX_RECORD_COUNT = 500;
	/**
	 * Device the scan timer last chose to connect to.
	 */
	private BluetoothDevice find_device = null;
	/**
	 * Devices that matched the advertisement check during the current scan; cleared by each
	 * startLeScan and deduplicated in onLeScan.
	 */
	private ArrayList<BluetoothDevice> dataArray = new ArrayList<BluetoothDevice>();
	private GlobalData mGD;
	private TextView value, unit, time, date;
	/**
	 * Raw readings above MAX_VALUE, or negative ones, show as "HI", and readings from 0 up to just
	 * below MIN_VALUE show as "LOW"; both bounds are compared against the raw value before any
	 * unit conversion.
	 */
	public static final double MAX_VALUE = 600.0;
	public static final double MIN_VALUE = 20.0;
	private ImageView connected;
	private ImageView back;
	private ProgressBar progressCircle;
	/**
	 * Scan timer; replaced by each startLeScan and canceled in onDestroy so that a pending
	 * onFinish cannot broadcast a connect after teardown.
	 */
	private CountDownTimer counter;
	
	
	public interface GoogleDriveListener{
		public void onPreLogInFinish(boolean success, Intent intent);
		public void onRequestAuthResult(boolean success);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mGD = (GlobalData) getApplicationContext();
		

		// finish() does not return from onCreate, so the rest of this method still runs on a
		// device without BLE.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			finish();
		}
		
		Intent gattServiceIntent = new Intent(this, BLEService.class);
		// An "address" extra from the launching intent triggers a connect broadcast for that
		// address, posted two seconds later so it is sent after startService below has been
		// issued.
		String device = getIntent().getStringExtra("address");
		if (device != null) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent(BLEService.ACTION_CONNECT);
					intent.putExtra("ADDRESS", device);
					sendBroadcast(intent);
				}
			}, 2000);
		}
		startService(gattServiceIntent);
		// Registered here and unregistered only in onDestroy, so broadcasts are handled for the
		// activity's whole lifetime, not just while it is resumed.
		registerReceiver(mGattUpdateReceiver, makeIntentFilter());
		
		Intent i = new Intent(BLEService.ACTION_GET_CONNECT);
		sendBroadcast(i);
		
		value = (TextView) findViewById(R.id.value);
		unit = (TextView)findViewById(R.id.unit);
		// The unit label is set once here; readings are converted at display time by checking the
		// same setting.
		if(mGD.getSettingGlucose() == SettingUnitActivity.GLUCOSE_MG){
			unit.setText("mg/dL");
		}
		else {
			unit.setText("mmol/L");
		}
		time = (TextView)findViewById(R.id.time);
		date = (TextView)findViewById(R.id.date);
		connected = (ImageView)findViewById(R.id.connect_icon);
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The header back image closes the activity only while the spinner is hidden,
				// matching onBackPressed.
				if (progressCircle.getVisibility() == View.GONE) {
					finish();
				}
			}
		});

        // Assigned after the listeners above, which read it only when clicked, after onCreate has
        // returned.
        progressCircle = (ProgressBar) findViewById(R.id.progressCircle);
	}

	@Override
	public void onBackPressed() {
		if (progressCircle.getVisibility() == View.GONE) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Scanning starts before the adapter check; if Bluetooth is off, the scan is stopped
		// again, the spinner is hidden and the dialog offers Bluetooth settings; returning from
		// there runs onResume again and rescans.
		startLeScan();

		BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
		
		if (!mBluetoothAdapter.isEnabled()){
			stopLeScan();
			stopLoad();
			AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this, R.style.CustomDialogTheme);
			
			alert.setTitle(R.string.text_bt_title);
			alert.setMessage(R.string.text_bt_message);
			alert.setPositiveButton("Go setting", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
				  startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
			  }
			});
			
			AlertDialog dialog = alert.create();
			dialog.show();
		}
		else {
			// The spinner is cleared after six seconds even without a connection, one second after
			// the five-second scan timer ends; a GATT connect broadcast clears it earlier.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					stopLoad();
				}
			}, 6000);
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown reverses onCreate and onResume: unregister the receiver, stop the scan, cancel
		// the timer, and stop the service started in onCreate.
		unregisterReceiver(mGattUpdateReceiver);
		stopLeScan();
		if (counter != null) {
			counter.cancel();
		}
		
        Intent i = new Intent(MainActivity.this, BLEService.class);
        stopService(i);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			Intent i = new Intent(MainActivity.this, DevicesListActivity.class);
			startActivity(i);

			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * A connect broadcast hides the spinner and swaps the icon, and a disconnect swaps it back; a
	 * data broadcast without a "Status" extra (read as the default -1) is parsed as a reading.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if(action.equals(BLEService.ACTION_GATT_CONNECTED)){
				stopLoad();
				connected.setImageResource(R.drawable.connected);
			}
			else if(action.equals(BLEService.ACTION_GATT_DISCONNECTED)){
				connected.setImageResource(R.drawable.disconnected);
			}
			else if(action.equals(BLEService.ACTION_DATA_AVAILABLE)){
				int type = intent.getIntExtra("Status", -1);
				if(type == -1){
					// Payload layout: five single bytes for a two-digit year, month, day, hour and
					// minute, then a 16-bit value at index 5, read big-endian by ByteBuffer's
					// default order; the bytes are signed, so each field comes out in -128..127.
					final byte[] data = intent.getByteArrayExtra("Data");
					ByteBuffer bb = ByteBuffer.wrap(data);
					int year = bb.get();
					int month = bb.get();
					int day = bb.get();
					int hours = bb.get();
					int minute = bb.get();
					
					// The timestamp is validated first; on a parse failure all fields are blanked
					// and nothing is stored.
					Date d = Util.parseDateString(year + "-" + month + "-" + day + " " + hours + ":" + minute + ":00", false);
					if (d == null) {
						Log.d("VicTest", "The date format invalid");
						time.setText("");
						date.setText("");
						value.setText("");
						return;
					}
					
					String temp = String.format("%02d:%02d", hours, minute);
					time.setText(temp);
					// The display shows the two-digit year as received, while the stored date
					// below prefixes "20" to it.
					temp = String.format("%02d/%02d/%02d", year, month, day);
					date.setText(temp );
					
					String strValue = "";
					try {
						// getShort(5) uses an absolute index and leaves the buffer position
						// unchanged; a payload shorter than 7 bytes throws and is handled by
						// blanking the fields.
						strValue += bb.getShort(5);
					}
					catch (IndexOutOfBoundsException e) {
						Log.d("VicTest", "an error occurred while get short");
						time.setText("");
						date.setText("");
						value.setText("");
						return;
					}
					
					String displayValueText = strValue;
					double doubleValue = 0;
					try {
						doubleValue = Double.parseDouble(strValue);	
						// Example: a raw 650 shows "HI" and 15 shows "LOW"; in the non-mg unit,
						// 126 becomes 126/18 = 7.0 and 100 becomes 5.555…, formatted as "5.6".
						if (doubleValue > MAX_VALUE || doubleValue < 0) {
							displayValueText = "HI";
						}
						else if (doubleValue < MIN_VALUE && doubleValue >= 0) {
							displayValueText = "LOW";
						}
						else {
							if(mGD.getSettingGlucose() != SettingUnitActivity.GLUCOSE_MG){
								doubleValue = doubleValue / 18.0;
								// Locale.US symbols keep the decimal separator a dot, so
								// Double.parseDouble accepts the formatted text whatever the
								// device locale.
								DecimalFormat df = new DecimalFormat("##.0", new DecimalFormatSymbols(Locale.US));
								doubleValue = Double.parseDouble(df.format(doubleValue));
								displayValueText = String.valueOf(doubleValue);
							}
						}
					}
					catch (Exception e) { }
					
					value.setText(displayValueText);
					Log.d("test123", "strValue : " + strValue);
					// The raw received value is stored, not the converted number or the HI/LOW
					// text, so stored history does not depend on the display unit.
					try {
						double  result = Double.parseDouble(strValue);
						Log.d("test123", "doubleValue : " + result);
						String strDate = String.format("20%02d-%02d-%02d", year, month, day);
						String strTime = String.format("%02d:%02d", hours, minute);
						Log.d("test123", "strDate : " + strDate);
						Log.d("test123", "strTime : " + strTime);
						insertGlucose(strDate,strTime,result);
					} 
					catch (Exception e) {
						Log.d("test123", "MainActivity(exception) - 2");
						e.printStackTrace();
					}
					
					// Shown for every reading that passes the date and length checks, even when
					// the insert above threw.
					showReceivedStatusDialog(true);
				}
			}
		}
	};
	
	/**
	 * Only these three service actions reach mGattUpdateReceiver.
	 */
	private static IntentFilter makeIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BLEService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BLEService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(BLEService.ACTION_DATA_AVAILABLE);
		return intentFilter;
	}
	
	 /**
	  * Each scan discards the previous matches, registers this activity as the scan callback,
	  * shows the spinner and restarts the five-second timer.
	  */
	 private void startLeScan(){
		if(dataArray != null){
			dataArray.clear();
		}
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mBluetoothAdapter.startLeScan(this);
		startLoad();

		if (counter != null) {
			counter.cancel();
		}
		// On finish: with exactly one match, it connects directly without consulting the cache;
		// with none, it only logs and the delayed stopLoad from onResume clears the spinner.
		counter = new CountDownTimer(5000, 1000) { // Scan for 5 sec with 1-sec interval
			public void onTick(long millisUntilFinished) {
				
			}

			public void onFinish() {
				stopLeScan();
				Intent intent = new Intent(BLEService.ACTION_CONNECT);
				String[] cacheBTGlucoseAddress = mGD.getBTAddressGlucose();
				// With several matches, the cached addresses are tried in cache order and the
				// first one seen in this scan is connected; if none was seen, or nothing is
				// cached, the pairing prompt is shown instead.
				if (dataArray.size() > 1) {
					if (cacheBTGlucoseAddress != null) {
						for (int i = 0; i < cacheBTGlucoseAddress.length; i++) {
							Iterator iterator = dataArray.iterator();
							while (iterator.hasNext()) {
								BluetoothDevice deviceFound = (BluetoothDevice) iterator.next();
								if (deviceFound.getAddress().equals(cacheBTGlucoseAddress[i])) {
									intent.putExtra("ADDRESS", cacheBTGlucoseAddress[i]);
									sendBroadcast(intent);
									find_device = deviceFound;
									Log.d("test123", "11111");
									return;
								}
							}
						}
						askForPairing();
					}
					else {
						askForPairing();
					}
				}
				else if (dataArray.size() == 1) {
					BluetoothDevice device = dataArray.get(0);
					intent.putExtra("ADDRESS", device.getAddress());
					sendBroadcast(intent);
					find_device = device;
					Log.d("test123", "22222");
				}
				else {
					Log.d("test123", "33333");
				}
			}
		}.start();
	}

	private void stopLeScan() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mBluetoothAdapter.stopLeScan(this);
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		Log.d("test123", "onLeScan(scanRecord.length) : " + scanRecord.length);
		int i = 0;
		while(i < scanRecord.length)
		{
			int len = scanRecord[i++];
			if(len == 0) break;		//End of advertisement data
			int type = scanRecord[i++] & 0xFF;

			Log.d("Scan", "Find " + device.getName() + "type " + type);
			Log.d("test123", "Find " + device.getName() + "type " + type);
			Log.d("test123", "00000");
			if(type == 0xFF){
				int b1 = scanRecord[i] & 0xFF;//Company identifier code
				int b2 = scanRecord[i+1] & 0xFF;//Company identifier code
				if(b1 == 0x80 && b2 == 0x00){		//Company identifier 0x0080
					// A device is added at most once per scan, and returning stops parsing the
					// rest of its record.
					if(!dataArray.contains(device)) dataArray.add(device);
					Log.d("test123", "mainActivity(address) : " + device.getAddress());
					return;
				}
			}
			i += len - 1;
		}
		
		
	}
	
	/**
	 * Rows are fetched for the current user ordered by _id, so moveToFirst finds the oldest
	 * insert; one row is removed per call, which keeps a user at or below MAX_RECORD_COUNT as long
	 * as they started there.
	 */
	private void insertGlucose(String strDate,String strTime,double result){
		
	    final ContentResolver resolver = getContentResolver();
	    
	    //Check the record count is exceed limit or not
		String whereClause = "userId = ?";
		Cursor c1 = resolver.query(
				BloodGlucoseProvider.CONTENT_URI, 
				null, 
				whereClause, 
				new String[]{String.valueOf(mGD.getUserName())}, 
				"_id");
		if(c1.getCount() >= MainActivity.MAX_RECORD_COUNT){
			if (c1.moveToFirst()){
				String keyId = c1.getString(0);
				String clause = "_id = ?";
			    resolver.delete(BloodGlucoseProvider.CONTENT_URI, clause, new String[]{String.valueOf(keyId)});
			    String msg = "delete key_id = "+keyId+" record";
			    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
		}
		c1.close();

	    // The columns match the ones the cap query and other provider users select on: userId plus
	    // the date, time and raw value strings built by the receiver.
	    ContentValues values = new ContentValues();
	    values.put("userId", mGD.getUserName());
	    values.put("measureDate", strDate);
	    values.put("measureTime", strTime);
	    values.put("measureValue", result);
	    resolver.insert(BloodGlucoseProvider.CONTENT_URI, values);
		
	    //verify the record count of this person
 		whereClause = "userId = ?";
 		Cursor c2 = resolver.query(
 				BloodGlucoseProvider.CONTENT_URI, 
 				null, 
 				whereClause, 
 				new String[]{String.valueOf(mGD.getUserName())}, 
 				null);
 		int nCount = c2.getCount();	
 		c2.close();
	}

	private void showReceivedStatusDialog(boolean success) {

		// The flag only picks the message text; the receiver passes true.
		String strShow = success? "Data received successfully!" : "Data received fail! Please try again!";
		
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Data Transmission");
		alertDialog.setMessage(strShow);
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
			    new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			        dialog.dismiss();
			      }
		   });
		alertDialog.show();
		
	}

	
	private void askForPairing() {

		// The prompt cannot be dismissed by back or outside touch, and its only button closes the
		// activity so the user must go pair a device.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Reminder");
		alertDialog.setMessage("Please go to Pairing page & add devices to list first.");
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						finish();
					}
				});
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * The spinner's visibility also gates back navigation in onBackPressed and in the header back
	 * listener.
	 */
	protected void startLoad() {
		progressCircle.setVisibility(View.VISIBLE);
	}
	
	protected void stopLoad() {
		progressCircle.setVisibility(View.GONE);
	}
}
