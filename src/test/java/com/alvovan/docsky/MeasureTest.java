/*
 * Drives the measure screen, its BLEService and the device list against Robolectric's shadow
 * Bluetooth adapter, with no real meter. Before each test LE and the radio are switched on. A test
 * then logs in, opens the measure screen and creates the service that screen started. advertise
 * feeds the running LE scans, later advances the main looper so timed scan work runs,
 * meterConnects completes the GATT link and send delivers a notified record. Outcomes are read
 * from views, dialogs, toasts, broadcasts and the glucose provider.
 */
package com.alvovan.docsky;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovan.docsky.Data.GlobalData;
import com.alvovan.docsky.Database.BloodGlucoseProvider;
import com.alvovan.docsky.Setting.SettingUnitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Measure and pick a device: the meter and the phone's radio are Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {
	static final String METER = "00:7A:93:00:00:01", METER2 = "00:7A:93:00:00:02";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static BluetoothAdapter radio() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	@Before
	public void phone() {
		phoneWithLe(true);
	}

	static void phoneWithLe(boolean le) {
		// Sets whether the phone reports the LE feature. The radio is switched on in either case,
		// and tests that need it off turn it off afterwards.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, le);
		shadowOf(radio()).setEnabled(true);
	}

	/** Logs in, opens the measure screen and runs the service it starts, as Android would. */
	static MainActivity openMeasure(String user) throws Exception {
		FunctionActivity menu = AppHost.login(user, "pw");
		AppHost.click(menu, R.id.function_measurement);
		MainActivity main = AppHost.follow(menu, MainActivity.class);
		// Creates the service from the intent the screen started, since Robolectric does not run
		// started services by itself.
		Robolectric.buildService(BLEService.class, shadowOf(app()).getNextStartedService()).create();
		return main;
	}

	/** The radio hands an advertisement with this company id to every LE scan running. */
	static void advertise(String address, int company) {
		// The company id is written low byte first, e.g. 0x0080 gives 0x80 then 0x00.
		byte[] record = { 2, 1, 6, 4, (byte) 0xFF, (byte) company, (byte) (company >> 8), 1, 0 };
		// Iterates over a copy because a callback may stop its scan and so change the registered
		// list.
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(radio()).getLeScanCallbacks())) {
			scan.onLeScan(radio().getRemoteDevice(address), -60, record);
		}
	}

	static void later(int ms) {
		// Moves the main looper's clock forward by ms, running the delayed posts that come due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static List<BluetoothGatt> gatts(String address) {
		return shadowOf(radio().getRemoteDevice(address)).getBluetoothGatts();
	}

	/** The meter takes the connection asked for and offers its record; returns the record. */
	static BluetoothGattCharacteristic meterConnects() {
		// Random UUIDs are used, and the assertion at the end still requires notification to be
		// enabled on this characteristic.
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), 0);
		BluetoothGattCharacteristic record = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		record.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
		service.addCharacteristic(record);
		// Takes the first GATT the app opened to METER, so the app must already have asked to
		// connect.
		BluetoothGatt gatt = gatts(METER).get(0);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(record);
		// Reports the link as up, which lets the app discover the service and enable notification.
		shadowOf(radio().getRemoteDevice(METER)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		AppHost.idle();
		// Fails unless the latest write to the meter was the enable-notification value.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
		return record;
	}

	/** The meter notifies a record, as the framework hands it to the GATT callback. */
	static void send(BluetoothGattCharacteristic record, int... bytes) {
		byte[] value = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// Each value is narrowed to a byte, keeping its low 8 bits, e.g. 601 becomes 0x59.
			value[i] = (byte) bytes[i];
		}
		record.setValue(value);
		BluetoothGatt gatt = gatts(METER).get(0);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, record, value);
		AppHost.idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int icon(MainActivity main) {
		return shadowOf(((ImageView) main.findViewById(R.id.connect_icon)).getDrawable()).getCreatedFromResId();
	}

	static Cursor readings(String user) {
		// Ordered by _id, so the first row is the oldest stored and the last row the newest.
		return app().getContentResolver().query(BloodGlucoseProvider.CONTENT_URI, null, "userId = ?", new String[] { user }, "_id");
	}

	static String lastBroadcast() {
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// The test's own ACTION_GET_CONNECT is recorded too, so the service's answer counts only
		// if it is sent after it.
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void measureShowsAndStoresTheMetersReading() throws Exception {
		AppHost.addReading("amy", "2019-01-01", "07:00", 90);
		// Together with the 2019 reading this gives amy 500 readings.
		for (int i = 1; i < 500; i++) {
			AppHost.addReading("amy", "2020-01-01", "08:00", 100);
		}
		MainActivity main = openMeasure("amy");
		advertise(METER, 0x0080);
		// A second advertiser with another company id must not count as a meter; two meters would
		// bring the pairing dialog instead of a connection.
		advertise("00:11:22:33:44:55", 0x004C);
		later(5000);
		BluetoothGattCharacteristic record = meterConnects();
		assertEquals(R.drawable.connected, icon(main));

		// Year, month, day, hour and minute, then the value high byte first: 0x01 * 256 + 0x2C =
		// 300.
		send(record, 24, 3, 15, 9, 5, 0x01, 0x2C);

		assertEquals("09:05 24/03/15 300 mg/dL", text(main, R.id.time) + " " + text(main, R.id.date) + " "
				+ text(main, R.id.value) + " " + text(main, R.id.unit));
		assertEquals("Data received successfully!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Cursor c = readings("amy");
		// Still 500: the new reading displaced the 2019 one, so a 2020 row is now the oldest.
		assertEquals(500, c.getCount());
		c.moveToFirst();
		assertEquals("2020-01-01", c.getString(2));
		c.moveToLast();
		// Columns 2, 3 and 4 hold date, time and value; the two-digit year 24 is stored as 2024.
		assertEquals("2024-03-15 09:05 300.0", c.getString(2) + " " + c.getString(3) + " " + c.getDouble(4));
		c.close();
	}

	@Test
	public void readingsShowHiLowAndMmolAndInvalidDatesAreDropped() throws Exception {
		((GlobalData) app()).setSettingGlucose(SettingUnitActivity.GLUCOSE_MMOL);
		MainActivity main = openMeasure("dan");
		advertise(METER, 0x0080);
		later(5000);
		BluetoothGattCharacteristic record = meterConnects();
		String shown = "";
		for (int v : new int[] { 600, 601, 20, 19, -1 }) {
			// send narrows v >> 8 and v to the high and low byte, and -1 gives 0xFF twice.
			send(record, 24, 3, 15, 9, 5, v >> 8, v);
			shown += text(main, R.id.value) + " ";
		}
		// 600/18 gives 33.3, 601 is HI, 20/18 gives 1.1, 19 is LOW and -1 is HI.
		assertEquals("33.3 HI 1.1 LOW HI mmol/L", shown + text(main, R.id.unit));

		send(record, 24, 13, 15, 9, 5, 0, 100);
		// Month 13 is invalid, so the value, date and time are left blank.
		assertEquals("", text(main, R.id.value) + text(main, R.id.date) + text(main, R.id.time));
		// Only the five valid records were stored.
		assertEquals(5, readings("dan").getCount());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void mmolReadingsShowUnderACommaLocale() throws Exception {
		((GlobalData) app()).setSettingGlucose(SettingUnitActivity.GLUCOSE_MMOL);
		MainActivity main = openMeasure("kim");
		advertise(METER, 0x0080);
		later(5000);
		send(meterConnects(), 24, 3, 15, 9, 5, 0, 100);
		// 100/18 = 5.55 shows as 5.6 with a point even under the German locale.
		assertEquals("5.6", text(main, R.id.value));
	}

	@Test
	public void aScanEndsWithItsScreenAndOnlyTheLastResumeConnects() throws Exception {
		MainActivity main = openMeasure("kai");
		later(1000);
		// Resumes again while the first scan is still running; only one GATT may open below.
		main.onResume();
		advertise(METER, 0x0080);
		later(5000);
		assertEquals(1, gatts(METER).size());

		main.onResume();
		advertise(METER, 0x0080);
		advertise(METER2, 0x0080);
		// Recreating ends the screen's scan, so the two meters seen before bring no dialog.
		main.recreate();
		later(5000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void severalMetersConnectToTheFirstSavedOneSeen() throws Exception {
		((GlobalData) app()).setBTAddressGlucose(new String[] { "00:7A:93:00:00:09", METER2, METER });
		openMeasure("eve");
		advertise(METER, 0x0080);
		advertise(METER2, 0x0080);
		later(5000);
		assertEquals(0, gatts(METER).size());
		assertEquals(1, gatts(METER2).size());
	}

	@Test
	public void severalMetersAndNoneSavedSendTheUserToPairing() throws Exception {
		MainActivity main = openMeasure("fay");
		advertise(METER, 0x0080);
		advertise(METER2, 0x0080);
		later(5000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please go to Pairing page & add devices to list first.", shadowOf(dialog).getMessage().toString());
		// The neutral button closes the measure screen without connecting to either meter.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppHost.idle();
		assertTrue(main.isFinishing());
		assertEquals(0, gatts(METER).size() + gatts(METER2).size());
	}

	@Test
	public void serviceAnswersAndBroadcastsTheConnectionState() throws Exception {
		MainActivity main = openMeasure("gus");
		advertise(METER, 0x0080);
		later(5000);
		meterConnects();
		// Asks the service for its state, which it answers with a broadcast.
		app().sendBroadcast(new Intent(BLEService.ACTION_GET_CONNECT));
		AppHost.idle();
		assertEquals(BLEService.ACTION_GATT_CONNECTED, lastBroadcast());

		shadowOf(radio().getRemoteDevice(METER)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		AppHost.idle();
		// A dropped link switches the icon back to disconnected.
		assertEquals(R.drawable.disconnected, icon(main));
		app().sendBroadcast(new Intent(BLEService.ACTION_GET_CONNECT));
		AppHost.idle();
		assertEquals(BLEService.ACTION_GATT_DISCONNECTED, lastBroadcast());
	}

	@Test
	public void pickingADeviceConnectsToItAndCloses() throws Exception {
		BluetoothDevice bonded = radio().getRemoteDevice(METER2);
		shadowOf(bonded).setName("Home meter");
		// The bonded device is listed under its name without advertising.
		shadowOf(radio()).setBondedDevices(Collections.singleton(bonded));
		MainActivity main = openMeasure("hal");
		advertise(METER, 0x0080);
		later(5000);
		shadowOf(main).clickMenuItem(R.id.action_settings);
		DevicesListActivity devices = AppHost.follow(main, DevicesListActivity.class);
		// Advertised after the list opened, so the list's scan picks it up; it has no name, hence
		// the empty title.
		advertise("00:7A:93:00:00:03", 0x0080);
		later(100);
		ListView list = (ListView) devices.findViewById(android.R.id.list);
		String rows = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView[] row = { list.getChildAt(i).findViewById(R.id.row_title), list.getChildAt(i).findViewById(R.id.row_description) };
			rows += row[0].getText() + "|" + row[1].getText() + ";";
		}
		// METER advertised before the list opened and is not among the rows.
		assertEquals("Home meter|" + METER2 + ";|00:7A:93:00:00:03;", rows);

		list.performItemClick(list.getChildAt(1), 1, 1);
		AppHost.idle();
		// Picking a row closes the link to METER before connecting to the picked device.
		assertTrue(shadowOf(gatts(METER).get(0)).isClosed());
		assertEquals(1, gatts("00:7A:93:00:00:03").size());
		assertTrue(devices.isFinishing());
	}

	@Test
	public void cancellingTheSpinnerStopsTheScanAndDiscoverRestartsIt() throws Exception {
		MainActivity main = openMeasure("ivy");
		shadowOf(main).clickMenuItem(R.id.action_settings);
		DevicesListActivity devices = AppHost.follow(main, DevicesListActivity.class);
		DialogFragment busy = (DialogFragment) devices.getFragmentManager().findFragmentByTag("busy");
		assertTrue(busy.getDialog().isShowing());
		// Two LE scans are registered while the busy spinner shows; cancelling it leaves one.
		assertEquals(2, shadowOf(radio()).getLeScanCallbacks().size());

		busy.getDialog().cancel();
		AppHost.idle();
		assertEquals(1, shadowOf(radio()).getLeScanCallbacks().size());
		AppHost.click(devices, R.id.btn_discover);
		assertTrue(busy.getDialog().isShowing());
		assertEquals(2, shadowOf(radio()).getLeScanCallbacks().size());
	}

	@Test
	public void withoutLeOrWithBluetoothOffTheScreensSaySo() throws Exception {
		phoneWithLe(false);
		FunctionActivity menu = AppHost.login("jon", "pw");
		AppHost.click(menu, R.id.function_measurement);
		// Without LE the measure screen closes itself at once and shows a toast.
		assertTrue(AppHost.follow(menu, MainActivity.class).isFinishing());
		assertEquals(app().getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());

		phoneWithLe(true);
		shadowOf(radio()).setEnabled(false);
		AppHost.click(menu, R.id.function_measurement);
		MainActivity main = AppHost.follow(menu, MainActivity.class);
		// With the radio off, the measure screen, the device list and the pairing screen each show
		// a dialog that leads to Bluetooth settings.
		leadsToSettings(main);
		shadowOf(main).clickMenuItem(R.id.action_settings);
		leadsToSettings(AppHost.follow(main, DevicesListActivity.class));
		AppHost.click(menu, R.id.pairing);
		leadsToSettings(AppHost.follow(menu, ScanListActivity.class));
		AppHost.click(main, R.id.back);
		assertTrue(main.isFinishing());
	}

	static void leadsToSettings(Activity a) {
		// Presses the positive button of the latest dialog, then checks that the next activity
		// started is Bluetooth settings.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}
}
