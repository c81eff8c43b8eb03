/*
 * Seeds glucose readings, opens the chart tab, and reads back what it shows: the date label, the
 * unit label and the first data set's points. The tests cover which day is plotted first, picking
 * another day, the mg/dL and mmol/L scales, the 15-point cap, the other measurement icons, and the
 * empty state. AppHost and HistoryTest helpers do the navigation.
 */
package com.alvovan.docsky;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

	/** The shown chart, or null. */
	static LineChart chart(Activity tab) {
		// The chart is added as the first child of layoutChart, so an empty layout means no chart
		// is shown.
		ViewGroup layout = (ViewGroup) tab.findViewById(R.id.layoutChart);
		return layout.getChildCount() == 0 ? null : (LineChart) layout.getChildAt(0);
	}

	/** The shown date, unit label and plotted points (x index: value). */
	static List<String> shown(Activity tab) {
		List<String> shown = new ArrayList<String>();
		// Hidden labels are recorded as "-" so a list can show hidden and visible states side by
		// side.
		for (int id : new int[] {R.id.txtViewCurrentDate, R.id.txtViewUnitY}) {
			TextView label = (TextView) tab.findViewById(id);
			shown.add(label.getVisibility() == View.VISIBLE ? label.getText().toString() : "-");
		}
		for (Entry entry : chart(tab).getData().getDataSets().get(0).getYVals()) {
			shown.add(entry.getXIndex() + ": " + entry.getVal());
		}
		return shown;
	}

	@Test
	public void chartPlotsLatestDayThenPickedDay() throws Exception {
		// Of these readings, 600, 20 and 10 are not plotted, so 2024-01-04, whose only reading is
		// 10, is not the day shown. Bob's reading never appears.
		AppHost.addReading("ann", "2024-01-02", "09:00", 150);
		AppHost.addReading("ann", "2024-01-03", "13:00", 180);
		AppHost.addReading("ann", "2024-01-03", "08:00", 120);
		AppHost.addReading("ann", "2024-01-03", "10:00", 600);
		AppHost.addReading("ann", "2024-01-03", "11:00", 20);
		AppHost.addReading("ann", "2024-01-04", "06:00", 10);
		AppHost.addReading("bob", "2024-01-05", "06:00", 100);
		Activity tab = HistoryTest.open(R.id.chart);
		// Points are ordered by time from x index 1: 08:00 (120) comes before 13:00 (180), even
		// though 13:00 was stored first.
		assertEquals(Arrays.asList("2024-01-03", "mg/dL", "1: 120.0", "2: 180.0"), shown(tab));
		assertEquals(600f, chart(tab).getAxisLeft().getAxisMaxValue(), 0);

		// pick(tab, 2) switches to 2024-01-02, with its single reading at x 1.
		HistoryTest.pick(tab, 2);
		assertEquals(Arrays.asList("2024-01-02", "mg/dL", "1: 150.0"), shown(tab));

		// Each of the four other icons hides the chart and the date and shows one toast, for 4
		// toasts in all.
		for (int id : new int[] {R.id.imgPressure, R.id.imgSpo2, R.id.imgThermometer, R.id.imgScale}) {
			AppHost.click(tab, id);
			assertNull(chart(tab));
			assertEquals(View.GONE, tab.findViewById(R.id.txtViewCurrentDate).getVisibility());
		}
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals("This feature is not available", ShadowToast.getTextOfLatestToast());
		// The glucose icon goes back to the latest plotted day, not the day picked earlier.
		AppHost.click(tab, R.id.imgGlucose);
		assertEquals("2024-01-03", shown(tab).get(0));
	}

	/** mmol/L divides by 18 to one decimal on a 35 axis; a day plots at most 15 readings. */
	@Test
	public void mmolChartPlotsFifteenConvertedReadings() throws Exception {
		// This stores 16 readings on one day: values 100 to 115 at hours 00:00 to 15:00.
		for (int i = 0; i < 16; i++) {
			AppHost.addReading("ann", "2024-01-02", String.format("%02d:00", i), 100 + i);
		}
		FunctionActivity menu = AppHost.login("ann", "pw");
		AppHost.useMmol(menu);
		AppHost.click(menu, R.id.chart);
		Activity tab = AppHost.follow(menu, TabActivity.class);
		List<String> shown = shown(tab);
		// 100/18 = 5.55… shows as 5.6, and the 15th reading, 114/18 = 6.33…, shows as 6.3. The
		// 16th, 115, is not plotted.
		assertEquals(Arrays.asList("mmol/L", "1: 5.6", "15: 6.3"), Arrays.asList(shown.get(1), shown.get(2), shown.get(16)));
		// 17 is two labels plus 15 points.
		assertEquals(17, shown.size());
		assertEquals(35f, chart(tab).getAxisLeft().getAxisMaxValue(), 0);
	}

	/** No reading in range hides the chart; a later pick of a day with readings shows it with its labels; back changes nothing. */
	@Test
	public void chartHiddenWithoutReadingsUntilPickedDayHasSome() throws Exception {
		// A lone 700 reading is not plotted, so no chart appears and the unit label is hidden.
		AppHost.addReading("ann", "2024-01-03", "08:00", 700);
		Activity tab = HistoryTest.open(R.id.chart);
		assertNull(chart(tab));
		assertEquals(View.GONE, tab.findViewById(R.id.txtViewUnitY).getVisibility());

		// This reading is stored after the tab opened; the pick then shows it, so picking reads
		// the database again.
		AppHost.addReading("ann", "2024-01-02", "08:00", 100);
		HistoryTest.pick(tab, 2);
		assertEquals(Arrays.asList("2024-01-02", "mg/dL", "1: 100.0"), shown(tab));
		// pick(tab, 0) leaves the date and points as they were.
		HistoryTest.pick(tab, 0);
		assertEquals(Arrays.asList("2024-01-02", "mg/dL", "1: 100.0"), shown(tab));
	}
}
