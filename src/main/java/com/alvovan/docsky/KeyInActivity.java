/*
 * Registers a patient by the ID typed in. Empty input is rejected with a toast. PatientProvider's
 * rows are then counted, and if there are MAX_PATIENT_COUNT or more, registration is refused.
 * Otherwise the name is inserted unless a row with it already exists, and the activity finishes
 * with RESULT_OK.
 */
package com.alvovan.docsky;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alvovan.docsky.Data.GlobalData;
import com.alvovan.docsky.Database.PatientProvider;

public class KeyInActivity extends Activity {
	
	private GlobalData mGD;
	/**
	 * Inclusive cap: with 99 rows one more patient can be added, and with 100 every new ID is
	 * refused.
	 */
	private static final int MAX_PATIENT_COUNT = 100;
	
	ImageView ok, back;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_key_in);
		
		
		mGD = (GlobalData)getApplicationContext();
		
		final EditText editInput = (EditText) findViewById(R.id.keyin_input);		
		
		ok = (ImageView)findViewById(R.id.keyin_ok);
		ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				
				String strInput = editInput.getText().toString();
				
				if(strInput.isEmpty()) {
					
					Toast.makeText(getApplicationContext(), "Id cannot be empty!", Toast.LENGTH_LONG).show();
					
				} else {
					
					ContentResolver resolver = getContentResolver();
					String strWhere = null;
					// A null selection matches every row, so the count is the total number of
					// registered patients.
					Cursor cursor = resolver.query(PatientProvider.CONTENT_URI, null, strWhere, null, null);
					int count = cursor.getCount();
					cursor.close();
					
					String errorMsg = null;
					if (count >= MAX_PATIENT_COUNT) {
					
						errorMsg = getResources().getString(R.string.hint_exceed_max_patient_register);
						Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
						
					} else {
						
						// Add the patient only if not registered yet
						strWhere = "name = ?";
						// The input is passed as a selection argument, not joined into the where
						// string.
						cursor = resolver.query(PatientProvider.CONTENT_URI, null, strWhere, new String[]{strInput}, null);
						
						// An ID that already exists is not inserted again, but the flow still ends
						// with RESULT_OK, as for a new one.
						if(cursor.getCount() <= 0) {
							
							ContentValues values = new ContentValues();
							values.put("name", strInput);
							resolver.insert(PatientProvider.CONTENT_URI, values);
							
						}
						
						cursor.close();				
						
						Intent i = new Intent();
						setResult(RESULT_OK, i);
						finish();
						
					}
				}
				
			}
		});	
		
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v){
			
			// Finishing without setResult leaves the caller with the default RESULT_CANCELED.
			finish();
			}
		});	
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.key_in, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here but has no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
