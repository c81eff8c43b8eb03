/*
 * Drives ann's readings history and its calendar through the menu. open logs in and opens a tab
 * screen, keeping the menu in a static field so a test can switch units or open the chart later.
 * pick runs the calendar as its own activity and hands its result back. rows reads each list row
 * as one space-joined string. The tests cover filtering by user and by day, the HI and LOW bounds,
 * mg/dL and mmol/L formatting, and the other meter icons, which show no list.
 */
package com.alvovan.docsky;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * Opens the calendar from the host as the phone's date is 2024-01-20, taps the day of that month
	 * (day 0 presses back instead) and hands the calendar's result back as Android would.
	 */
	static Activity pick(Activity host, int day) {
		// Pins the phone's clock to 20 January 2024 (month 0 is January), so the day numbers used
		// below fall in January 2024.
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2024, 0, 20).getTimeInMillis());
		AppHost.click(host, R.id.calender);
		Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
		// The calendar is built from the very intent the host started, so it receives the host's
		// extras.
		Activity calendar = Robolectric.buildActivity(CalenderActivity.class, request).setup().get();
		if (day == 0) {
			calendar.onBackPressed();
		}
		// Goes down through two wrapper groups to the pager that holds the month views.
		ViewGroup pager = (ViewGroup) ((ViewGroup) ((ViewGroup) calendar.findViewById(R.id.calendar1)).getChildAt(0)).getChildAt(0);
		for (int i = 0; day > 0 && i < pager.getChildCount(); i++) {
			View month = pager.getChildAt(i);
			// Only the month on screen is clicked; the neighbouring months the pager keeps are off
			// screen.
			if (month.getGlobalVisibleRect(new Rect())) {
				// The day number is passed as the virtual view id of the day to click.
				month.getAccessibilityNodeProvider().performAction(day, AccessibilityNodeInfo.ACTION_CLICK, null);
			}
		}
		assertTrue(calendar.isFinishing());
		// Hands the host whatever code and intent the calendar set, a cancel included.
		shadowOf(host).receiveResult(request, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
		AppHost.idle();
		return calendar;
	}

	static List<String> rows(Activity tab) {
		ListView list = (ListView) tab.findViewById(R.id.listView1);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh from the adapter, so rows off screen are read as well.
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			String text = "";
			for (int j = 0; j < row.getChildCount(); j++) {
				// Child texts are joined with spaces and trim drops the last one, e.g. "2024-01-02
				// 08:00 100 mg/dL".
				text += ((TextView) row.getChildAt(j)).getText() + " ";
			}
			rows.add(text.trim());
		}
		return rows;
	}

	/**
	 * Set by open and used by tests that later change units or open the chart from the same menu.
	 */
	static FunctionActivity menu;

	/** Logs in as ann and opens the history or chart from the menu. */
	static Activity open(int button) throws Exception {
		menu = AppHost.login("ann", "pw");
		AppHost.click(menu, button);
		return AppHost.follow(menu, TabActivity.class);
	}

	@Test
	public void historyListsAllDaysThenThePickedDay() throws Exception {
		AppHost.addReading("ann", "2024-01-02", "08:00", 100);
		AppHost.addReading("ann", "2024-01-03", "07:30", 650);
		AppHost.addReading("ann", "2024-01-03", "21:15", 15);
		AppHost.addReading("bob", "2024-01-03", "12:00", 120);
		Activity tab = open(R.id.history);
		// 650 is above 600 and shows HI, and 15 is under 20 and shows LOW. Bob's reading is
		// absent, and rows run newest first.
		List<String> all = Arrays.asList("2024-01-03 21:15 LOW", "2024-01-03 07:30 HI", "2024-01-02 08:00 100 mg/dL");
		assertEquals(all, rows(tab));

		pick(tab, 2);
		// Day 2 keeps only the reading of 2024-01-02.
		assertEquals(Arrays.asList("2024-01-02 08:00 100 mg/dL"), rows(tab));

		for (int id : new int[] {R.id.imgPressure, R.id.imgSpo2, R.id.imgThermometer, R.id.imgScale}) {
			AppHost.click(tab, id);
			// Each of the other meters clears the list and shows a toast.
			assertNull(((ListView) tab.findViewById(R.id.listView1)).getAdapter());
		}
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals("This feature is not available", ShadowToast.getTextOfLatestToast());
		AppHost.click(tab, R.id.imgGlucose);
		// Going back to glucose lists every day again, not only the picked one.
		assertEquals(all, rows(tab));

		AppHost.click(tab, R.id.back);
		assertTrue(tab.isFinishing());
	}

	/** HI above 600 or below 0, LOW under 20; mg/dL truncates, mmol/L (set on the units screen) divides by 18 to one decimal. */
	@Test
	public void rowsFollowRangeAndUnitSetting() throws Exception {
		double[] values = {-1, 19.9, 20, 99.9, 126, 600, 600.5};
		for (int i = 0; i < values.length; i++) {
			// Hours 00 to 06 follow the array index, so each value can be found in the rows.
			AppHost.addReading("ann", "2024-01-02", "0" + i + ":00", values[i]);
		}
		Activity tab = open(R.id.history);
		// 99.9 shows as 99 by truncation. 600 is still in range while 600.5 is HI, and -1 is HI.
		assertEquals(Arrays.asList("2024-01-02 06:00 HI", "2024-01-02 05:00 600 mg/dL", "2024-01-02 04:00 126 mg/dL",
				"2024-01-02 03:00 99 mg/dL", "2024-01-02 02:00 20 mg/dL", "2024-01-02 01:00 LOW", "2024-01-02 00:00 HI"), rows(tab));

		AppHost.useMmol(menu);
		// 600/18 = 33.33 gives 33.3, 126/18 = 7.0, 99.9/18 = 5.55 gives 5.6 and 20/18 = 1.11 gives
		// 1.1.
		assertEquals(Arrays.asList("2024-01-02 06:00 HI", "2024-01-02 05:00 33.3 mmol/L", "2024-01-02 04:00 7.0 mmol/L",
				"2024-01-02 03:00 5.6 mmol/L", "2024-01-02 02:00 1.1 mmol/L", "2024-01-02 01:00 LOW", "2024-01-02 00:00 HI"), rows(tab));
	}

	/** Under a locale with a decimal comma, mmol/L values still show in the list and the chart. */
	@Test
	@Config(qualifiers = "de-rDE")
	public void mmolShowsUnderCommaLocale() throws Exception {
		AppHost.addReading("ann", "2024-01-02", "08:00", 100);
		Activity tab = open(R.id.history);
		AppHost.useMmol(menu);
		assertEquals(Arrays.asList("2024-01-02 08:00 5.6 mmol/L"), rows(tab));
		AppHost.click(menu, R.id.chart);
		// The chart must show the same 5.6 as the list.
		assertEquals(Arrays.asList("2024-01-02", "mmol/L", "1: 5.6"), ChartTest.shown(AppHost.follow(menu, TabActivity.class)));
	}

	/** Back in the calendar returns no result and leaves the list; a day without readings lists nothing. */
	@Test
	public void calendarBackKeepsListAndEmptyDayListsNothing() throws Exception {
		AppHost.addReading("ann", "2024-01-02", "08:00", 100);
		Activity tab = open(R.id.history);
		Activity calendar = pick(tab, 0);
		// Back leaves the calendar cancelled and with no result intent.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(calendar).getResultCode());
		assertNull(shadowOf(calendar).getResultIntent());
		assertEquals(Arrays.asList("2024-01-02 08:00 100 mg/dL"), rows(tab));

		pick(tab, 5);
		// 5 January 2024 has no readings.
		assertEquals(0, rows(tab).size());
	}
}
