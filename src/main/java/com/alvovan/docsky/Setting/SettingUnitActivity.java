/*
 * Screen for choosing display units for glucose, temperature and weight. Each of the three radio
 * groups writes its choice straight into GlobalData through a change listener, and the stored
 * value is then read back to check the matching button. The listeners are attached before the
 * buttons are checked, so the initial setChecked also fires them and writes the stored choice
 * back.
 */
package com.alvovan.docsky.Setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alvovan.docsky.Data.GlobalData;
import com.alvovan.docsky.R;

public class SettingUnitActivity extends Activity {
	private GlobalData mGD;

	/* public settings */
	public static int GLUCOSE_MG = 0;
	/**
	 * GLUCOSE_MG and GLUCOSE_MMOL are the values GlobalData stores for the glucose unit; the
	 * temperature and scale pairs below use the same scheme, 0 for the first option and 1 for the
	 * second.
	 */
	public static int GLUCOSE_MMOL = 1;

	public static int TEMP_DEGREE_C = 0;
	public static int TEMP_DEGREE_F = 1;

	public static int SCALE_KG = 0;
	public static int SCALE_POUND = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_unit);

		mGD = (GlobalData) getApplicationContext();

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/* blood sugar */
		RadioGroup radioGlucose = (RadioGroup) findViewById(R.id.radioGlucose);
		radioGlucose
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int index) {
						// Any checked id other than the mg button, including -1 when the group is
						// cleared, stores GLUCOSE_MMOL.
						mGD.setSettingGlucose((index == R.id.radioMg) ? GLUCOSE_MG
								: GLUCOSE_MMOL);
					}
				});

		int glucoseIdx = mGD.getSettingGlucose();
		RadioButton radioMg = (RadioButton) findViewById(R.id.radioMg);
		RadioButton radioMmol = (RadioButton) findViewById(R.id.radioMmol);
		// Only an exact 0 checks mg; any other stored value, for example 2, checks mmol and is
		// saved back as 1 through the listener.
		if (glucoseIdx == GLUCOSE_MG) {
			radioMg.setChecked(true);
		} else {
			radioMmol.setChecked(true);
		}

		/* temperature */
		RadioGroup radioTemp = (RadioGroup) findViewById(R.id.radioTemp);
		radioTemp
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int index) {
						mGD.setSettingTemp((index == R.id.radioDegreeC) ? TEMP_DEGREE_C
								: TEMP_DEGREE_F);
					}
				});

		int tempIdx = mGD.getSettingTemp();
		RadioButton radioDegreeC = (RadioButton) findViewById(R.id.radioDegreeC);
		RadioButton radioDegreeF = (RadioButton) findViewById(R.id.radioDegreeF);
		// Same rule as glucose: any value other than TEMP_DEGREE_C checks Fahrenheit, and the
		// scale group below works the same way with kilograms.
		if (tempIdx == TEMP_DEGREE_C) {
			radioDegreeC.setChecked(true);
		} else {
			radioDegreeF.setChecked(true);
		}

		/* scale */
		RadioGroup radioScale = (RadioGroup) findViewById(R.id.radioScale);
		radioScale
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int index) {
						mGD.setSettingScale((index == R.id.radioKg) ? SCALE_KG
								: SCALE_POUND);
					}
				});

		int scaleIdx = mGD.getSettingScale();
		RadioButton radioKg = (RadioButton) findViewById(R.id.radioKg);
		RadioButton radioPound = (RadioButton) findViewById(R.id.radioPound);
		if (scaleIdx == SCALE_KG) {
			radioKg.setChecked(true);
		} else {
			radioPound.setChecked(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
