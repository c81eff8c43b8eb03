/*
 * Shows a calendar and, on the first day tapped, returns that date to the caller as text and
 * closes. CalendarView months count from 0, so the month is shifted before formatting.
 */
package com.alvovan.docsky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CalendarView;

import com.alvovan.docsky.History.HistoryFragment;

/**
 * Picks a day: returns RESULT_OK with HistoryFragment.CHOOSE_DATE as yyyy-MM-dd.
 */
public class CalenderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calender);

		CalendarView calendar = (CalendarView) findViewById(R.id.calendar1);
		calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				Intent data = new Intent();
				// For example, year 2024, month 0 and day 5 become "2024-01-05".
				data.putExtra(HistoryFragment.CHOOSE_DATE, String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth));
				setResult(RESULT_OK, data);
				// Finishing inside the listener means one tap both picks the date and ends the
				// screen.
				finish();
			}
		});
	}
}
