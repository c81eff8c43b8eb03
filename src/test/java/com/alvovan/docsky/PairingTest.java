package com.alvovan.docsky;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovan.docsky.Data.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.alvovan.docsky.MeasureTest.app;
import static com.alvovan.docsky.MeasureTest.radio;
import static com.alvovan.docsky.MeasureTest.later;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {

	/** Classic discovery finds a device, as the radio broadcasts it. */
	static void found(String name, String address) {
		BluetoothDevice device = radio().getRemoteDevice(address);
		shadowOf(device).setName(name);
		app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
	}

	static String rows(ScanListActivity scan) {
		ListView list = (ListView) scan.findViewById(android.R.id.list);
		String s = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			s += ((TextView) list.getChildAt(i).findViewById(R.id.text)).getText() + ";";
		}
		return s;
	}

	static FunctionActivity menu;

	/** Logs in on a phone with Bluetooth LE, opens pairing from the menu and starts a scan. */
	static ScanListActivity scan(String user) throws Exception {
		MeasureTest.phoneWithLe(true);
		menu = AppHost.login(user, "pw");
		AppHost.click(menu, R.id.pairing);
		ScanListActivity scan = AppHost.follow(menu, ScanListActivity.class);
		AppHost.click(scan, R.id.btnScn);
		return scan;
	}

	/** A finger on the list: touches the middle of the view of row, or of its child id. */
	static void touch(ScanListActivity scan, int action, long down, int row, int id) {
		ListView list = (ListView) scan.findViewById(android.R.id.list);
		View at = list.getChildAt(row).findViewById(id);
		int[] l = new int[2], v = new int[2];
		list.getLocationInWindow(l);
		at.getLocationInWindow(v);
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, v[0] - l[0] + at.getWidth() / 2f,
				v[1] - l[1] + at.getHeight() / 2f, 0);
		list.dispatchTouchEvent(e);
		later(ViewConfiguration.getLongPressTimeout() + 200);
	}

	@Test
	public void pairedMetersAreSavedInTheOrderOnScreen() throws Exception {
		ScanListActivity scan = scan("bob");
		found("Meter A", "00:7A:93:00:00:01");
		found("Phone", "7A:93:00:11:22:33");
		found("Meter B", "10:7A:93:00:00:02");
		found("Meter C", "20:7A:93:00:00:03");
		later(3000);
		assertEquals("Meter A;Meter B;Meter C;", rows(scan));

		long down = SystemClock.uptimeMillis();
		touch(scan, MotionEvent.ACTION_DOWN, down, 2, R.id.handler);
		touch(scan, MotionEvent.ACTION_MOVE, down, 1, R.id.text);
		touch(scan, MotionEvent.ACTION_UP, down, 0, R.id.text);
		assertEquals("Meter C;Meter A;Meter B;", rows(scan));

		down = SystemClock.uptimeMillis();
		touch(scan, MotionEvent.ACTION_DOWN, down, 2, R.id.text);
		touch(scan, MotionEvent.ACTION_UP, down, 2, R.id.text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		later(100);
		assertEquals("Meter C;Meter A;", rows(scan));

		AppHost.click(scan, R.id.back);
		assertArrayEquals(new String[] { "20:7A:93:00:00:03", "00:7A:93:00:00:01" }, ((GlobalData) app()).getBTAddressGlucose());
		AppHost.click(menu, R.id.pairing);
		assertEquals("Meter C;Meter A;", rows(AppHost.follow(menu, ScanListActivity.class)));
	}

	@Test
	public void lateFindsAreListedAndRowsOffScreenAreSaved() throws Exception {
		ScanListActivity scan = scan("cy");
		later(3000);
		String[] names = new String[12], addresses = new String[12];
		for (int i = 0; i < 12; i++) {
			names[i] = "Meter " + i;
			addresses[i] = "00:7A:93:00:00:" + (10 + i);
			found(names[i], addresses[i]);
		}
		later(100);
		assertTrue(rows(scan).startsWith("Meter 0;Meter 1;"));
		((ListView) scan.findViewById(android.R.id.list)).setSelection(11);
		later(100);
		AppHost.click(scan, R.id.back);
		assertArrayEquals(names, ((GlobalData) app()).getBTNameGlucose());
		assertArrayEquals(addresses, ((GlobalData) app()).getBTAddressGlucose());
	}
}
