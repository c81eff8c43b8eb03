/*
 * Login screen with three outcomes for the typed name and password. If either field is empty, a
 * toast is shown. The admin name with the password from GlobalData opens AdminActivity. Otherwise,
 * the name and password are looked up together in UserProvider, and a matching row opens
 * FunctionActivity. In both sign-in paths, the user name is first stored in GlobalData.
 */
package com.alvovan.docsky;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovan.docsky.Admin.AdminActivity;
import com.alvovan.docsky.Data.GlobalData;
import com.alvovan.docsky.Database.UserProvider;

public class LoginActivity extends Activity {
	
	private ImageView register;
	private TextView login_ver;
	
	private EditText mName;
	private EditText mPasswd;
	private ImageView login;
	
	private GlobalData mGD;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		register = (ImageView)findViewById(R.id.login_register);
		register.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		
		login = (ImageView)findViewById(R.id.login_signin);
		login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				
				checkAccount();
			}
		});		
		
		mName = (EditText)findViewById(R.id.login_name);
		mPasswd = (EditText)findViewById(R.id.login_password);
		
		mGD = (GlobalData)getApplicationContext();
		
		String version;
		login_ver = (TextView) findViewById(R.id.login_ver);
		try {
			// If the package lookup fails, the exception is printed and the label keeps its layout
			// text.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			login_ver.setText("Ver " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void checkAccount() {
		
		String strName = mName.getText().toString();
		String strPasswd = mPasswd.getText().toString();
			
		String errorMsg = null;
		if(strName.isEmpty() || strPasswd.isEmpty()) {
			
			errorMsg = "Username or Password cannot be empty";
		} else if(strName.equals(GlobalData.DEFAULT_ADMIN_ACCOUNT) && strPasswd.equals(mGD.getAdminPasswd())) {
			
			mGD.setUserName(strName);
			startActivity(new Intent(LoginActivity.this, AdminActivity.class));
			return;
		} else {
			
			ContentResolver resolver = getContentResolver();
			// A row must match both name and password; any count above zero counts as a successful
			// sign-in.
			String strWhere = "name = ? AND " + "password = ?";
			Cursor cursor = resolver.query(UserProvider.CONTENT_URI, null, strWhere, new String[]{strName, strPasswd}, null);
			int count = cursor.getCount();
			
			if(count > 0) {
				
				mGD.setUserName(strName);
			} else {
				
				// This message is shown whenever no row matches the pair, including when the name
				// exists but the password differs.
				errorMsg = "Username does not exist!";
			}
			
			cursor.close();
		}
		
		// A null errorMsg marks success, and it stays null only when the user lookup found a row.
		if(errorMsg != null) {
			
			Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
		} else {
			
			startActivity(new Intent(LoginActivity.this, FunctionActivity.class));
			
		}		
	}
}
