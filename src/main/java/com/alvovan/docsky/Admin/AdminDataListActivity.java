/*
 * Shows a counted list of names from either the user or the patient content provider, chosen by
 * the TAG_TYPE extra that AdminActivity sends. onCreate picks the header image from that type and
 * then calls queryDb. queryDb reloads mNameList from the provider, updates the count text and
 * binds a fresh AdminDataListAdapter. A long press on a row asks for confirmation in askDeleteRow,
 * which deletes by name and calls queryDb again so the list and the count match the table.
 */
package com.alvovan.docsky.Admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovan.docsky.Data.GlobalData;
import com.alvovan.docsky.Database.PatientProvider;
import com.alvovan.docsky.Database.UserProvider;
import com.alvovan.docsky.R;

import java.util.ArrayList;

public class AdminDataListActivity extends Activity {

	/**
	 * Intent extra key that the caller sets to TYPE_USER or TYPE_PATIENT.
	 */
	public static final String TAG_TYPE = "tagType"; // insert from caller
	public static final String TYPE_USER = "typeUser";
	public static final String TYPE_PATIENT = "typePatient";

	/**
	 * Stays TYPE_USER when the intent has no extras; any value other than TYPE_USER is treated as
	 * patient.
	 */
	private String mType = TYPE_USER;
	private GlobalData mGD;

	private ImageView back;
	private ImageView imageView1;
	private TextView txtCountNum1;
	private ListView mListView;
	private AdminDataListAdapter mAdapter;

	// for list
	private ArrayList<String> mNameList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_data_list);

		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			finish();
		}

		mGD = (GlobalData) getApplicationContext();

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// A caller that passes any extras must include TAG_TYPE, because mType is compared
			// with equals right after this.
			mType = bundle.getString(TAG_TYPE);

			Log.d("test123", "mType : " + mType);
		}

		// header(back)
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				finish();

			}
		});

		// header(title)
		imageView1 = (ImageView) findViewById(R.id.imageView1);

		Drawable imageTitle;

		if (mType.equals(TYPE_USER)) {
			imageTitle = getResources().getDrawable(R.drawable.accounts_page);

		} else {
			imageTitle = getResources().getDrawable(R.drawable.patients_page);

		}

		imageView1.setBackground(imageTitle);

		txtCountNum1 = (TextView) findViewById(R.id.txtCountNum1);

		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				Log.d("test123", "onItemLongClick(pos) : " + pos);

				askDeleteRow(pos);
				return false;
			}
		});

		queryDb();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void queryDb() {

		ContentResolver cr = getContentResolver();

		String where = null;
		String orderBy = null;
		Cursor cursor = null;

		// Cleared first so that each reload replaces the names instead of appending to them.
		mNameList.clear();

		if (mType.equals(TYPE_USER)) {
			Log.d("test123", "queryDb - TYPE_USER");

			// Both branches sort ascending by name, so list positions follow that order, and
			// askDeleteRow relies on those positions matching mNameList.
			orderBy = "name";
			cursor = cr.query(UserProvider.CONTENT_URI, null, where, null,
					orderBy);
			
		} else {
			Log.d("test123", "queryDb - TYPE_PATIENT");

			orderBy = "name";
			cursor = cr.query(PatientProvider.CONTENT_URI, null, where, null,
					orderBy);
			
		}

		// The count comes straight from the cursor, so the header shows the total row count; for
		// example, 9 accounts shows 9.
		int count = cursor.getCount();

		txtCountNum1.setText(Integer.toString(count));

		String name = null;

		if (count > 0 && cursor.moveToFirst()) {
			do {

				if (mType.equals(TYPE_USER)) {

					// Both branches take column index 1 as the name, so the list depends on that
					// column's place in each provider's default projection.
					name = cursor.getString(1);
					
				} else {

					name = cursor.getString(1);
					
				}

				mNameList.add(name);

			} while (cursor.moveToNext());
		}

		cursor.close();

		// Each reload builds a new adapter over the same list instead of notifying the old one.
		mAdapter = new AdminDataListAdapter(AdminDataListActivity.this, mNameList);
		mListView.setAdapter(mAdapter);

	}

	private void askDeleteRow(final int index) {

		// index is the long-pressed position, and it is valid because mNameList and the adapter
		// hold the same rows in the same order.
		final String name = mNameList.get(index);

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		// Setting Dialog Title
		alertDialog.setTitle("Remind");

		// Setting Dialog Message
		alertDialog.setMessage("Delete " + name + " ?");

		// Setting OK Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						ContentResolver cr = getContentResolver();
						String where = null;

						if (mType.equals(TYPE_USER)) {

							where = "name = ?";

							cr.delete(UserProvider.CONTENT_URI, where,
									new String[] { String.valueOf(name) });
							
						} else {

							where = "name = ?";

							cr.delete(PatientProvider.CONTENT_URI, where,
									new String[] { String.valueOf(name) });
							
						}

						dialog.dismiss();

						// Reloading after the delete refreshes both the list and the count text.
						queryDb();

					}
				});

		// Setting Cancel Button
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// Showing Alert Message
		alertDialog.show();

	} // private void askDeleteRow() {

}
