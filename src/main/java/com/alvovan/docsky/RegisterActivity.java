/*
 * Registers a new local user from a name, a password and a confirmation field when the OK image is
 * tapped. insertUser checks, in order, that no field is empty, that the two passwords match, that
 * the name is not the default admin account in any letter case, that the name is not already in
 * the user provider, and that fewer than MAX_USER_COUNT users exist. Only then does it insert a
 * row. Any failed check shows a toast and keeps the screen open; success toasts and finishes the
 * activity.
 */
package com.alvovan.docsky;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alvovan.docsky.Data.GlobalData;
import com.alvovan.docsky.Database.UserProvider;

public class RegisterActivity extends Activity{
	/**
	 * Counted over all rows in the user provider, regardless of name.
	 */
	private static final int MAX_USER_COUNT = 10;
	

	private EditText mName, mPasswd, mPasswdConfirm;
	private ImageView ok, back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		ok = (ImageView) findViewById(R.id.reg_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				insertUser();
			}
		});
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mName = (EditText) findViewById(R.id.reg_name);
		mPasswd = (EditText) findViewById(R.id.reg_password);
		mPasswdConfirm = (EditText) findViewById(R.id.reg_password_confirm);
	}

	private void insertUser(){
		String strName = mName.getText().toString();
		String strPasswd = mPasswd.getText().toString();
		String strPasswdConfirm = mPasswdConfirm.getText().toString();
		
		// The first failing check sets the message; a null message means the insert ran.
		String errorMsg = null;
		if (strName.isEmpty() || strPasswd.isEmpty() || strPasswdConfirm.isEmpty()) {
			errorMsg = "name or password cannot be empty";
		}
		else if (!strPasswd.equals(strPasswdConfirm)) {
			errorMsg = "password is not equal to password confirm";
		}
		else if (strName.equalsIgnoreCase(GlobalData.DEFAULT_ADMIN_ACCOUNT)) {
			errorMsg = getResources().getString(R.string.cannot_register_admin_account);
		}
		else {
			final ContentResolver resolver = getContentResolver();
			String selection = "name = ?";
			// The duplicate-name check runs before the count check, so a taken name reports as
			// taken even when the user limit is also reached.
			Cursor cur = resolver.query(UserProvider.CONTENT_URI, null, selection, new String[]{strName}, null);
			int recordCount = cur.getCount();
			cur.close();
			if (recordCount > 0) {
				errorMsg = "user name has already been registered!";	
			}
			else {
				// A null selection counts every user row.
				selection = null;
				cur = resolver.query(UserProvider.CONTENT_URI, null, selection, null, null);
				recordCount = cur.getCount();
				cur.close();
				if (recordCount >= MAX_USER_COUNT) {
					errorMsg = getResources().getString(R.string.hint_exceed_max_user_register);
				}
				else {
					ContentValues values = new ContentValues();
					values.put("name", strName);
					// The password is stored exactly as typed in the field.
					values.put("password", strPasswd);
					resolver.insert(UserProvider.CONTENT_URI, values);
				}
			}
		}
		
		if (errorMsg != null) {
			Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(getApplicationContext(), "Account created!", Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
