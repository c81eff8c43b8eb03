/*
 * Screen where the user picks one kind of health record with radio buttons and deletes it. The
 * group's listener maps the checked button to an index in mSelect. The delete button reads that
 * index: for blood glucose it asks for confirmation, and deleteDb then removes the current user's
 * rows through the content resolver. Every other choice only shows a not-available toast.
 */
package com.alvovan.docsky.Setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alvovan.docsky.Data.GlobalData;
import com.alvovan.docsky.Database.BloodGlucoseProvider;
import com.alvovan.docsky.R;

public class ClearDataActivity extends Activity {
	private GlobalData mGD;
	private static final int IDX_GLUCOSE = 0;
	private static final int IDX_PRESSURE = 1;
	private static final int IDX_SPO2 = 2;
	private static final int IDX_THERMOMETER = 3;
	private static final int IDX_SCALE = 4;
	/**
	 * Index of the chosen record kind, written by the radio listener and read by the delete
	 * button, showDialog and deleteDb; it starts at glucose until the user checks another button.
	 */
	private int mSelect = IDX_GLUCOSE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_data);

		// The application object is cast to GlobalData, so the app must run with GlobalData as its
		// application class or this cast throws.
		mGD = (GlobalData) getApplicationContext();

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		RadioGroup radioOptions = (RadioGroup) findViewById(R.id.radioOptions);
		radioOptions
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int index) {
						switch (index) {
						case R.id.radioBloodGlucose:
							mSelect = IDX_GLUCOSE;
							break;

						case R.id.radioBloodPressure:
							mSelect = IDX_PRESSURE;
							break;

						case R.id.radioSpo2:
							mSelect = IDX_SPO2;
							break;

						case R.id.radioThermometer:
							mSelect = IDX_THERMOMETER;
							break;

						case R.id.radioScale:
							mSelect = IDX_SCALE;
							break;

						// An unknown id leaves the previous selection in place.
						default:
							break;
						}
					}
				});

		Button btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only glucose reaches the confirmation dialog; the other four indexes go straight
				// to the toast.
				if (mSelect == IDX_GLUCOSE) {
					showDialog();
				} else {
					showNotAvailable();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message = "Are you sure you want to delete all";
		String subject = null;
		switch (mSelect) {
		case IDX_GLUCOSE:
			subject = "Blood Glucose data";
			break;

		case IDX_PRESSURE:
			subject = "Blood Pressure data";
			break;

		case IDX_SPO2:
			subject = "Spo2 data";
			break;

		case IDX_THERMOMETER:
			subject = "Thermometer data";
			break;

		case IDX_SCALE:
			subject = "Scale data";
			break;
		default:
			break;
		}
		// Builds, for glucose, "Are you sure you want to delete all Blood Glucose data?"; an index
		// outside the switch would print "null" as the subject.
		message += " " + subject + "?";
		builder.setTitle("Delete data");
		builder.setMessage(message);
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletion runs only on YES; NO changes nothing.
				deleteDb();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void deleteDb() {
		ContentResolver resolver = getContentResolver();
		String whereClause = "userId = ?";
		// Matches the userId column against the user name held in GlobalData, so only that user's
		// rows are removed.
		String[] whereArgs = new String[] { String.valueOf(mGD.getUserName()) };
		Uri uri = null;
		switch (mSelect) {
		case IDX_GLUCOSE:
			uri = BloodGlucoseProvider.CONTENT_URI;
			break;
		default:
			break;
		}
		int strId = R.string.feature_not_available;
		// The uri stays null for any kind without a provider, and then nothing is deleted and the
		// not-available message is shown; the success message does not depend on the row count
		// that delete returns.
		if (uri != null) {
			resolver.delete(uri, whereClause, whereArgs);
			strId = R.string.delete_successfully;
		}
		Toast.makeText(this, getResources().getString(strId),
				Toast.LENGTH_SHORT).show();
	}

	private void showNotAvailable() {
		int strId = R.string.feature_not_available;
		Toast.makeText(this, getResources().getString(strId),
				Toast.LENGTH_SHORT).show();
	}
}
