/*
 * Serves as the administrator's home screen and wires all of its controls in onCreate. Two icons
 * open AdminDataListActivity, with the TAG_TYPE extra set to list either user accounts or
 * patients. A third icon opens a dialog that checks a new admin password and passes it to the
 * application-wide GlobalData, and a fourth closes the screen. A button empties the user, patient
 * and blood-glucose providers, refills them with generated rows, and logs the glucose rows it
 * reads back for the user name held in GlobalData.
 */
package com.alvovan.docsky.Admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alvovan.docsky.Data.GlobalData;
import com.alvovan.docsky.Database.BloodGlucoseProvider;
import com.alvovan.docsky.Database.PatientProvider;
import com.alvovan.docsky.Database.UserProvider;
import com.alvovan.docsky.R;

public class AdminActivity extends Activity {

	/**
	 * Clickable icons bound in onCreate; logout is bound to the functions_logout view id.
	 */
	ImageView function_account_list, function_patient_list, function_change_pwd,
			logout;
	private GlobalData mGD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin);

		// The Application object is cast to GlobalData, which holds only if the manifest names
		// GlobalData as the application class; the same instance is then shared with the other
		// screens.
		mGD = (GlobalData) getApplicationContext();

		function_account_list = (ImageView) findViewById(R.id.function_account_list);
		function_account_list.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(AdminActivity.this,
						AdminDataListActivity.class);
				// TYPE_USER makes the list screen query UserProvider, while TYPE_PATIENT below
				// makes it query PatientProvider.
				i.putExtra(AdminDataListActivity.TAG_TYPE,
						AdminDataListActivity.TYPE_USER);
				AdminActivity.this.startActivity(i);

			}
		});

		function_patient_list = (ImageView) findViewById(R.id.function_patient_list);
		function_patient_list.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(AdminActivity.this,
						AdminDataListActivity.class);
				i.putExtra(AdminDataListActivity.TAG_TYPE,
						AdminDataListActivity.TYPE_PATIENT);
				AdminActivity.this.startActivity(i);

			}
		});

		function_change_pwd = (ImageView) findViewById(R.id.function_change_pwd);
		function_change_pwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// inflate the change password dialog view
				LayoutInflater layoutInflater = LayoutInflater
						.from(AdminActivity.this);
				View promptsView = layoutInflater.inflate(
						R.layout.dialog_change_password, null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						AdminActivity.this);

				// set the dialog view to the alertdialog builder
				alertDialogBuilder.setView(promptsView);

				// Both fields are final so that the positive-button listener can read them once
				// the dialog is showing.
				final EditText editTxtNewNewPassword = (EditText) promptsView
						.findViewById(R.id.editTxtNewNewPassword);
				final EditText editTxtNewConfirmPassword = (EditText) promptsView
						.findViewById(R.id.editTxtNewConfirmPassword);

				// set dialog message
				alertDialogBuilder
						.setCancelable(false)
						.setPositiveButton("Change",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// get user input
										String strNewPasswd = editTxtNewNewPassword
												.getText().toString();
										String strConfirmPasswd = editTxtNewConfirmPassword
												.getText().toString();

										String text = "";
										// Rejects an empty field, a length outside 4 to 15
										// characters inclusive, or entries that differ. For
										// example, "abc" fails at 3 characters, while "abcd" typed
										// twice passes.
										if (strNewPasswd.isEmpty()
												|| strConfirmPasswd.isEmpty()
												|| strNewPasswd.length() < 4
												|| strNewPasswd.length() > 15
												|| !strNewPasswd
														.equals(strConfirmPasswd)) {

											text = getResources()
													.getString(
															R.string.change_password_error_message);

										} else {

											// Reached only when every check passes; both outcomes
											// end in the same long toast.
											mGD.setAdminPasswd(strNewPasswd);

											text = getResources()
													.getString(
															R.string.change_password_successfully);

										}

										int duration = Toast.LENGTH_LONG;

										Toast toast = Toast.makeText(
												AdminActivity.this, text,
												duration);
										toast.show();

									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Because the dialog is built with setCancelable(false),
										// this button is the only way to close it without changing
										// the password.
										dialog.cancel();
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();

			}
		});

		logout = (ImageView) findViewById(R.id.functions_logout);
		logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Finishing returns to whatever screen started this one, and no GlobalData state
				// is cleared here.
				AdminActivity.this.finish();

			}
		});

		Button btnAddTestData = (Button) findViewById(R.id.btnAddTestData);
		btnAddTestData.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				ContentResolver cr = getContentResolver();
				String where = null;

				// A null where clause matches every row, so all three tables are empty before the
				// refill.
				cr.delete(UserProvider.CONTENT_URI, where, null);
				cr.delete(PatientProvider.CONTENT_URI, where, null);
				cr.delete(BloodGlucoseProvider.CONTENT_URI, where, null);

				for (int i = 1; i <= 9; i++) {

					ContentValues values = new ContentValues();
					// Creates accounts P1 through P9, each with the password 111.
					values.put("name", "P" + i);
					values.put("password", "111");

					cr.insert(UserProvider.CONTENT_URI, values);
				}

				for (int i = 1; i <= 99; i++) {

					ContentValues values = new ContentValues();
					// Patient names are the integers 1 to 99, stored through ContentValues as
					// Integer values.
					values.put("name", i);

					cr.insert(PatientProvider.CONTENT_URI, values);
				}

				for (int i = 1; i <= 499; i++) {

					ContentValues values = new ContentValues();
					// Every reading is tied to the user name held in GlobalData, which is the same
					// value the query below filters on.
					values.put("userId",
							mGD.getUserName());
					values.put("measureDate", "2015-12-24");
					values.put("measureTime", "10:00:00");
					// Values run from 20 (i=1) to 518 (i=499), all with one fixed date and time.
					values.put("measureValue", i + 19);

					cr.insert(BloodGlucoseProvider.CONTENT_URI, values);
				}

				where = "userId = ?";
				String orderBy = "_id";
				// Reads back only this user's rows in _id order, so with the table just emptied
				// and all inserts succeeding, the logged count is 499.
				Cursor cursor = cr.query(BloodGlucoseProvider.CONTENT_URI, null,
						where, new String[] { String.valueOf(mGD.getUserName()) },
						orderBy);
				int count = cursor.getCount();

				Log.d("test123",
						"BloodGlucoseProvider(count): "
								+ count);

				if (cursor.moveToFirst()) {
					do {

						// Column 0 is logged as the key id, and which column that is depends on
						// the provider's default projection, since the query passes null.
						String keyId = cursor.getString(0);
						
						Log.d("test123",
								"BloodGlucoseProvider(keyId): "
										+ keyId);

					} while (cursor.moveToNext());
				}

				cursor.close();

			}
		});

	}
}
