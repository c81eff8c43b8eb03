/*
 * Activity that signs into a Google Drive account and uploads the glucose CSV export into a new,
 * time-named Drive folder. onCreate uses the saved account or opens the account picker. Picker and
 * authorization results come back through onActivityResult to the single registered listener,
 * which is this activity, and the slot is cleared after each result. The upload button starts a
 * worker thread that builds the attachment and creates the folder. On success a second thread
 * stores the files one by one and posts progress to the UI thread. changeState turns the buttons
 * on or off and shows the status views, always on the UI thread.
 */
package com.alvovan.docsky.Cloud;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovan.docsky.MainActivity;
import com.alvovan.docsky.R;
import com.alvovan.docsky.libs.storage.GoogleDriveAccess;
import com.alvovan.docsky.libs.storage.GoogleDriveSingleUploadHelper;
import com.alvovan.docsky.libs.storage.GoogleDriveSyncHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class CloudUploadPage  extends Activity implements MainActivity.GoogleDriveListener {
	private static final String TAG = "CloudUploadPage";
	private static final String PREF_GOOGLE_DRIVE_ACCOUNT = "pref_google_drive_account";

	public static final int REQUEST_CODE_SIGN_LICENSE = 15;

	ImageView mMainView;
	TextView  mTextAccount;
	TextView mTextState;
	TextView  mTextTime;
	View mBtnUpload, mBtnLogout;
	ProgressBar mProgressBar;

	private GoogleDriveAccess mGoogleDriveAccess;
	private SharedPreferences mSp;
	/**
	 * Holds at most one listener; onActivityResult clears it after each picker or authorization
	 * result, so it has to be registered again before each request that expects a callback.
	 */
	private MainActivity.GoogleDriveListener mGoogleDriveListener;
	private GoogleDriveSingleUploadHelper mGoogleHelper;
	private GoogleDriveSyncHelper mGoogleSyncHelper;
	private String mAccount;
	private ArrayList<Uri> mFiles;
	private String mFolderName;
	private boolean mUploading = false;
	private ContentResolver mResolver;
	SimpleDateFormat mTimeDf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	private Uri mJsonUri = null;
	private State mState;

	public enum State {
		none, uploading, success, fail, login_fail;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_upload);

		mSp = PreferenceManager.getDefaultSharedPreferences(this);

		ImageView back   = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CloudUploadPage.this.finish();
			}
		});

		// The empty default stands for no saved account and leads to the account picker.
		mAccount = getSharedPreferences().getString(PREF_GOOGLE_DRIVE_ACCOUNT, "");
		mGoogleDriveAccess = new GoogleDriveAccess(CloudUploadPage.this);
		mGoogleHelper = new GoogleDriveSingleUploadHelper(mGoogleDriveAccess);
		mGoogleSyncHelper = new GoogleDriveSyncHelper(mGoogleDriveAccess);

		if(mAccount == null || mAccount.isEmpty()) {
			// The listener must be set before pickAccount, or the picker result (REQUEST_ACCOUNT_PICKER) is
			// logged and dropped.
			registerGoogleDriveListener(this);
			mGoogleDriveAccess.pickAccount();
			Log.d("test123", "33333");
		}else {
			mGoogleDriveAccess.setAccount(mAccount);
			// A failed log-in with the saved account is handled like having no account: the picker
			// opens again.
			if(mGoogleDriveAccess.logIn()){
				// log in success
				Log.d("test123", "22222");

			}else{
				// log in failed, pick an account again
				registerGoogleDriveListener(this);
				mGoogleDriveAccess.pickAccount();
				Log.d("test123", "11111");

			}
		}
		// The picker result arrives only after onCreate returns, so init has set mTextAccount by
		// the time onPreLogInFinish calls updateAccount.
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("test123", "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("test123", "onPause");
	}

	public void registerGoogleDriveListener(MainActivity.GoogleDriveListener listener) {
		mGoogleDriveListener = listener;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case REQUEST_CODE_SIGN_LICENSE:
			Log.d("test123", "GoogleDriveAccess.REQUEST_CODE_SIGN_LICENSE");

			// A result other than RESULT_OK closes the page.
			if (resultCode != RESULT_OK) {
				CloudUploadPage.this.finish();
				break;
			}
			break;
		case GoogleDriveAccess.REQUEST_ACCOUNT_PICKER:
			Log.d("test123", "GoogleDriveAccess.REQUEST_ACCOUNT_PICKER");
			if(mGoogleDriveListener != null) {
				Log.d("test123", "GoogleDriveAccess.REQUEST_ACCOUNT_PICKER - onPreLogInFinish");
				mGoogleDriveListener.onPreLogInFinish(resultCode == RESULT_OK, data);
			}else{
				Log.d("test123", "GoogleDriveAccess.REQUEST_ACCOUNT_PICKER - xxx");
			}
			// Cleared whether or not a listener was set, so the next request has to register
			// again.
			mGoogleDriveListener = null;
			break;
		case GoogleDriveAccess.REQUEST_AUTHORIZATION:
			Log.d("test123", "GoogleDriveAccess.REQUEST_AUTHORIZATION");

			if(mGoogleDriveListener != null) {
				// RESULT_OK leads onRequestAuthResult to run the whole upload again.
				mGoogleDriveListener.onRequestAuthResult(resultCode == RESULT_OK);
			}
			mGoogleDriveListener = null;
			break;
		}
	}

	public SharedPreferences getSharedPreferences() {
		return mSp;
	}

	private void init() {

		mBtnUpload = findViewById(R.id.btnUpload);
		
		if( mBtnUpload != null ){
			mBtnUpload.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String accountName = mTextAccount.getText().toString();
					// Only the str_unknow text blocks the upload at this point.
					if( accountName == null || accountName.equals(getResources().getString(R.string.str_unknow)) ){
						Toast.makeText(CloudUploadPage.this, 
								getResources().getString(R.string.str_not_login), 
								Toast.LENGTH_SHORT).show();
						return;
					}
					uploadToDrive();
					mBtnUpload.setEnabled(false);
					changeState(State.uploading);
				}
			});
		}	
		mBtnLogout = findViewById(R.id.btnLogout);
		if( mBtnLogout != null ){
			mBtnLogout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mAccount = null;
					// commit writes synchronously, so the account is gone before the page closes.
					getSharedPreferences().edit().remove(PREF_GOOGLE_DRIVE_ACCOUNT).commit();
					mTextAccount.setText("");
					CloudUploadPage.this.finish();
				}
			});
		}	

		mTextAccount = (TextView) findViewById(R.id.textAccount);
		if(mAccount != null && !mAccount.isEmpty()) {
			updateAccount(mAccount);
		}
		mTextState = (TextView) findViewById(R.id.textStatus);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		// The start state hides the status text and the progress bar and enables both buttons.
		changeState(State.none);

		mResolver = getContentResolver();
	}

	private void uploadToDrive() {
		(new Thread(){
			@Override
			public void run(){
				mUploading = true;

				AttachmentMaker am = new AttachmentMaker(CloudUploadPage.this.getApplicationContext());
				// The digits are in local time; AttachmentMaker parses and formats them in UTC, so
				// its file name shows the same local digits as the folder name here.
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
				SimpleDateFormat df3 = new SimpleDateFormat("yyyyMMdd_HHmm");
				Date now = new Date();
				String current = df.format(now);
				// Gives a folder name of the form yyyyMMdd_HHmm_BGHD.
				mFolderName = df3.format(now) + "_BGHD";
				mFiles = am.makeAttachment(CloudUploadPage.this.getApplicationContext(), Long.parseLong(current));

				Log.d("test123", "mFiles.size() : " + mFiles.size());
				// No file means the export could not be written.
				if(mFiles.isEmpty()) {
					changeState(CloudUploadPage.State.fail);
					mUploading = false;
					return;
				}

				// The maximum is the file count, so setProgress(p) below counts stored files.
				mProgressBar.setMax(mFiles.size());

				// Registered so that an authorization result (REQUEST_AUTHORIZATION) reaches
				// onRequestAuthResult, which starts the whole upload again.
				registerGoogleDriveListener(CloudUploadPage.this);
				// Creates or selects the Drive folder; the file upload goes on in mSetDirListener.
				mGoogleHelper.setDir(mFolderName, mSetDirListener);

			}
		}).start();
	}

	@Override
	public void onPreLogInFinish(boolean success, Intent data) {
		// set account name
		if(success) {
			Log.d("test123", "onPreLogInFinish success");
			// Saved only when a name comes back; on null nothing is stored and the label is left
			// unchanged.
			String account = mGoogleDriveAccess.loginBeforePickAccount(data);
			if(account != null) {
				getSharedPreferences().edit().putString(PREF_GOOGLE_DRIVE_ACCOUNT, account).commit();
				updateAccount(account);
			}
		}else{
			Log.d("test123", "onPreLogInFinish fail");
			changeState(State.login_fail);
			registerGoogleDriveListener(null);
		}
	}

	public void updateAccount(String account) {
		mAccount = account;
		// Shows the part before the first '@'; an account with no '@' is shown whole.
		String name = mAccount.split("@")[0];
		mTextAccount.setText(name);
	}

	@Override
	public void onRequestAuthResult(boolean success) {
		if(success) {
			// On success the export is built again and the folder is set again, not only the
			// failed step.
			uploadToDrive();
		}else{
			mUploading = false;
			changeState(State.login_fail);
			registerGoogleDriveListener(null);
		}
	}

	// uploads are reported through callbacks, so each file is awaited with a semaphore
	private GoogleDriveSingleUploadHelper.HelperOperationListener mSetDirListener = new GoogleDriveSingleUploadHelper.HelperOperationListener() {
		@Override
		public void onResult(boolean result) {
			Log.d("test123", "mSetDirListener(onResult) : " + result);
			if(result) {
				(new Thread(){
					@Override
					public void run(){
						// Starting with zero permits makes acquire block until the store callback
						// calls release.
						final Semaphore syncObj = new Semaphore(0);
						// A one-element array lets the anonymous callback clear the flag; one
						// false result makes the final state fail.
						final boolean[] allStored = { true };
						// Files go up one at a time. The next file starts only after the previous
						// store callback has released syncObj.
						for(int i=0; i<mFiles.size(); ++i) {
							mGoogleHelper.storeFileToDir(mFiles.get(i), new GoogleDriveSingleUploadHelper.HelperOperationListener() { @Override public void onResult(boolean result) { allStored[0] &= result; syncObj.release(); }});
							try {
								syncObj.acquire();
							} catch (InterruptedException e) { e.printStackTrace(); }
							// A final copy of the count, for use inside the posted Runnable.
							final int p = i+1;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Counts completed files: with 3 files, after the first one
									// (float)1/3*100 is 33.3, which prints as 33%.
									int prog = (int)((float)p/ mFiles.size() * 100);
									String progStr = String.format(getString(R.string.str_update_progress), prog);
									mTextState.setText(progStr);
									mProgressBar.setProgress(p);
								}
							});
						}
						// State becomes success once the loop ends, or fail if any file was not stored.
						changeState(allStored[0] ? CloudUploadPage.State.success : CloudUploadPage.State.fail);
						// Clearing the listener keeps a later authorization result from starting
						// another upload.
						registerGoogleDriveListener(null);
						mUploading = false;
					}
				}).start();
			}else{
				changeState(State.fail);
				registerGoogleDriveListener(null);
				mUploading = false;
			}
		}
	};

	/**
	 * Posting to the UI thread lets the worker threads call this directly; uploading disables both
	 * buttons and every other state enables them.
	 */
	private void changeState(final State s) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mState = s;
				if(s.equals(State.uploading)){
					mBtnLogout.setEnabled(false);
					mBtnUpload.setEnabled(false);
				}else{
					mBtnLogout.setEnabled(true);
					mBtnUpload.setEnabled(true);
				}

				switch(s) {
				case uploading:
					String progStr = String.format(getString(R.string.str_update_progress), 0);
					mTextState.setText(progStr);
					mTextState.setTextColor(Color.BLUE);
					mProgressBar.setProgress(0);
					mTextState.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.VISIBLE);
					break;
				case success:
					mTextState.setText(R.string.str_update_finish);
					mTextState.setTextColor(Color.BLUE);
					mTextState.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					break;
				case fail:
					mTextState.setText(R.string.str_update_fail);
					mTextState.setTextColor(Color.RED);
					mTextState.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					break;
				// login_fail and none both hide the status text and the progress bar.
				case login_fail:
					mTextState.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.GONE);
					break;
				case none:
					mTextState.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.GONE);
					break;
				}
			}
		});
	}
}
