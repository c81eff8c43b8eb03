/*
 * Shows the logged-in user's name and wires each menu button to start its screen. The name comes
 * from the application object, which is cast to GlobalData. History and chart both open
 * TabActivity, and an int extra picks which fragment it shows. Logout just closes this screen.
 */
package com.alvovan.docsky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvovan.docsky.Cloud.HealthCloudActivity;
import com.alvovan.docsky.Data.GlobalData;
import com.alvovan.docsky.Setting.ClearDataActivity;
import com.alvovan.docsky.Setting.SettingUnitActivity;

/**
 * The menu after login: one button for each screen, and logout.
 */
public class FunctionActivity extends Activity {

	/**
	 * This is the application context cast to GlobalData; the cast works only while GlobalData is
	 * the app's application class.
	 */
	private GlobalData mGD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function);

		mGD = (GlobalData) getApplicationContext();

		TextView user = (TextView) findViewById(R.id.functions_user);
		user.setText(mGD.getUserName());

		findViewById(R.id.functions_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout only finishes this activity; nothing in this class clears stored login
				// data.
				finish();
			}
		});
		findViewById(R.id.measurement_key).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The key-in screen is started for a result with request code 0, unlike the other
				// buttons.
				startActivityForResult(new Intent(FunctionActivity.this, KeyInActivity.class), 0);
			}
		});

		openOnClick(R.id.function_measurement, new Intent(this, MainActivity.class));
		openOnClick(R.id.pairing, new Intent(this, ScanListActivity.class));
		// Both extras target one activity; TAB_HISTORY and TAB_CHART select the fragment.
		openOnClick(R.id.history, new Intent(this, TabActivity.class).putExtra(TabActivity.EXTRA_TAB, TabActivity.TAB_HISTORY));
		openOnClick(R.id.chart, new Intent(this, TabActivity.class).putExtra(TabActivity.EXTRA_TAB, TabActivity.TAB_CHART));
		openOnClick(R.id.units, new Intent(this, SettingUnitActivity.class));
		openOnClick(R.id.clearData, new Intent(this, ClearDataActivity.class));
		openOnClick(R.id.healthcloud, new Intent(this, HealthCloudActivity.class));
	}

	/**
	 * Each Intent is built once in onCreate and reused for every click, so repeated taps start new
	 * screens with the same extras.
	 */
	private void openOnClick(int viewId, final Intent intent) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});
	}
}
