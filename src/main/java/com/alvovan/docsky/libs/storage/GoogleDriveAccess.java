/*
 * Drive access layer built on the Google Drive client: it signs in an account through activity
 * results, then finds or creates folders, uploads files and downloads data.json. An account is set
 * either by pickAccount followed by loginBeforePickAccount with the picker's result, or by
 * setAccount followed by logIn. Either path builds mDriveService, which the remote operations need
 * first. isDirExist and createDirAsync record the folder id in mDirId, which storeFileToDirAsync
 * falls back on when it is given no folder. The three asynchronous methods with bodies each start
 * a new thread and call their OperationResult on it, not on the UI thread.
 */
package com.alvovan.docsky.libs.storage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleDriveAccess implements RemoteStorage<File> {
	private Activity mActivity;
	private Drive mDriveService;

	private GoogleAccountCredential mCredential;
	/**
	 * Folder id shared between calls: cleared at the start of each isDirExist, set there on a
	 * match or after a folder insert, and read when storeFileToDirAsync gets a null or empty
	 * dirPath.
	 */
	private String mDirId;

	/**
	 * Request codes passed to startActivityForResult; the hosting activity must route the picker's
	 * result data to loginBeforePickAccount.
	 */
	public static final int REQUEST_ACCOUNT_PICKER = 257;
	public static final int REQUEST_AUTHORIZATION = 258;
	/**
	 * Account name set by setAccount and used by logIn; null or empty makes logIn open the picker
	 * instead.
	 */
	private String mAccount = null;

	private static final String TAG = "GoogleDriveAccess";
	private File mCurrentDir;
	private static final String DATA_JSON_QUERY = "title = 'data.json' and trashed = false";

	/**
	 * @param activity
	 *            必須繼承Activity, 方便接收亂三七八糟的意圖。
	 * 
	 */
	public GoogleDriveAccess(Activity activity) {
		mActivity = activity;
		// Requests the full Drive scope; no account is selected yet, so mDriveService stays null
		// until a login succeeds.
		mCredential = GoogleAccountCredential.usingOAuth2(mActivity,
				Arrays.asList(DriveScopes.DRIVE)); // 認證物件。
	}

	/**
	 * 
	 * @param data
	 *            親愛的Activity，請在 onActivityResult裡傳data過來，
	 * @return
	 */
	public String loginBeforePickAccount(Intent data) {
		// Returns the picked account name only when the intent carries one and the credential can
		// resolve it to an Account on the device, and only then builds mDriveService; every other
		// case returns null and leaves the service unchanged.
		if (data != null && data.getExtras() != null) {
			String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			if (account != null) {
				mCredential.setSelectedAccountName(account);
				Account ac = mCredential.getSelectedAccount();
				if (ac == null) {
					return null;
				}

				mDriveService = getDriveService(mCredential);

				return account;
			}
		}
		return null;
	}

	private Drive getDriveService(GoogleAccountCredential credential) {
		// The root URL comes from the system property docsky.drive.rootUrl when it is set,
		// otherwise from the library default.
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
				.setRootUrl(System.getProperty("docsky.drive.rootUrl", Drive.DEFAULT_ROOT_URL))
				.setApplicationName("com.example.docsky").build();
	}

	/**
	 * Matching is by suffix and is case-sensitive, so "notes.CSV" falls through to image/jpeg.
	 */
	private String checkMimeType(java.io.File file_content) {
		/** Homebrewed mime-type detection */
		String fileName = file_content.getName();
		// Return the .csv mime-type
		if (fileName.endsWith(".csv")) {
			return "text/csv";
		} else if (fileName.endsWith(".json")) { // Return the .json mime-type
			return "application/json";
		} else {
			// Assume everything else is jpeg
			return "image/jpeg";
		}

	}

	@Override
	public boolean isDirExist(String dirName) {
		// Cleared first so that a miss or an error leaves no stale id for storeFileToDirAsync to
		// fall back on.
		mDirId = null;
		List<File> result = new ArrayList<File>();
		FileList files;
		try {
			// Only direct, untrashed children of the root are searched, so a folder nested deeper
			// is not found.
			files = mDriveService.files().list().setQ("'root' in parents and trashed=false").execute();
			result.addAll(files.getItems());

			for (File file : result) {
				Log.i(TAG, file.getTitle());
				// Exact, case-sensitive title match with no type check; the first item titled
				// dirName wins, whether it is a folder or a file.
				if (file.getTitle().equals(dirName)) {
					mCurrentDir = file;
					mDirId = file.getId();
					return true;
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "check dir exist error: ");
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean isFileExist(Object fileName) {

		return false;
	}

	@Override
	public String createDirSync(String dirName) {

		return null;
	}

	@Override
	public void createDirAsync(final String dirName, final OperationResult<File> callback) {

		new Thread() {
			public void run() {
				File body = new File();
				body.setTitle(dirName);
				Log.d("test123", "dirName : " + dirName);
				body.setMimeType("application/vnd.google-apps.folder");
				try {
					// A missing folder is inserted with no parent, which puts it in the Drive
					// root; an existing one is returned as the file isDirExist found.
					if (!isDirExist(dirName)) {
						File file = mDriveService.files().insert(body).execute();
						mDirId = file.getId();
						callback.onResult(true, file, null);
						Log.i(TAG, "[dev] create new dir");
					} else {
						callback.onResult(true, mCurrentDir, null);
					}
				} catch (UserRecoverableAuthIOException e) {
					requestAuth(e.getIntent());
				} catch (IOException e) {
					Log.e(TAG, "dir error: " + e.toString());
					callback.onResult(false, null, null);
				}
			}
		}.start();
	}

	@Override
	public Object createFileSync(String fileName) {

		return null;
	}

	@Override
	public Object createFileAsync(String fileName) {

		return null;
	}

	@Override
	public boolean storeFileToDirSync(Uri fileUri, String uriPath) {

		return false;
	}

	@Override
	public void storeFileToDirAsync(final Uri fileUri, final String dirPath, final OperationResult<File> callback) {

		new Thread() {
			public void run() {
				// Built for each call; an empty dirPath falls back to the folder id remembered
				// by isDirExist or createDirAsync.
				List<ParentReference> parents = new ArrayList<ParentReference>();
				ParentReference parent = new ParentReference();
				if (dirPath == null || dirPath.isEmpty()) {
					parent.setId(mDirId);
				} else {
					parent.setId(dirPath);
				}
				parents.add(parent);

				// The uri's path is read as a local file path, so it must point at a file on the
				// device.
				java.io.File file_content = new java.io.File(fileUri.getPath());
				String mimeType = checkMimeType(file_content);
				FileContent mediaContent = new FileContent(mimeType, file_content);

				File body = new File();
				body.setTitle(file_content.getName());
				body.setMimeType(mimeType);
				// Parent rules: dirPath "root" sends no parent, so Drive places the file in the
				// root; null or empty uses mDirId; any other value is taken as a folder id.
				if (dirPath != null && !dirPath.equals("root")) {
					body.setParents(parents);
				}

				//drive的json會有多個檔案，HC需以其中一個檔案為準，故做此判斷。
				if (fileUri.toString().contains("data.json")) {
					try {
						// Lists the whole Drive, not just the folder; the first data.json that is not
						// in the trash is overwritten in place with its own metadata, otherwise a new
						// file is inserted.
						FileList filesList = mDriveService.files().list().setQ(DATA_JSON_QUERY).execute();
						List<File> files = filesList.getItems();
						boolean isFound = false;
						if (files != null) {
							for (File f : files) {
								// The update sends f, the found file's own metadata, so only the
								// content changes; the title and parents built in body are not
								// applied.
								if (f.getTitle().equals("data.json")) {

									isFound = true;
									File file = mDriveService.files().update(f.getId(), f, mediaContent).execute();
									if (file != null) {
										callback.onResult(true, file, null);
									}
									break;
								}
							}
						}

						if (!isFound) {
							File file = mDriveService.files().insert(body, mediaContent).execute();
							if (file != null) {

								callback.onResult(true, file, null);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						callback.onResult(false, null, null);
					}
				} else {

					try {
						File file = mDriveService.files().insert(body, mediaContent).execute();
						if (file != null) {
							callback.onResult(true, file, null);
						}
					} catch (IOException e) {
						e.printStackTrace();
						callback.onResult(false, null, null);
					}
				}
			}
		}.start();
	}

	@Override
	public void getJsonFileAsync(final OperationResult<File> callback) {

		new Thread() {
			public void run() {
				try {
					// Searches the whole Drive; each data.json not in the trash is downloaded and
					// reported separately, so the callback can fire more than once.
					FileList filesList = mDriveService.files().list().setQ(DATA_JSON_QUERY).execute();
					List<File> files = filesList.getItems();
					boolean isFound = false;
					if (files != null) {
						for (File file : files) {
							if (file.getTitle().equals("data.json")) {
								isFound = true;
								// The download uses the service's request factory, so it carries
								// the signed-in credential; the open response goes to the caller
								// to read.
								HttpResponse resp = mDriveService.getRequestFactory()
										.buildGetRequest(new GenericUrl(file.getDownloadUrl())).execute();
								callback.onResult(true, null, resp);
							}
						}
					}
					// Finding no match still counts as success and is signalled by a null
					// response, while an error passes false.
					if (!isFound) {
						callback.onResult(true, null, null);
					}
				} catch (IOException e) {
					e.printStackTrace();
					callback.onResult(false, null, null);
				}
			}
		}.start();

	}

	private void requestAuth(Intent intent) {
		// Launches the intent carried by the auth exception; the hosting activity gets the result
		// under REQUEST_AUTHORIZATION.
		mActivity.startActivityForResult(intent, REQUEST_AUTHORIZATION);
	}

	@Override
	public boolean logOut() {

		return false;
	}

	public void pickAccount() {
		// The picker's result comes back to the activity under REQUEST_ACCOUNT_PICKER and must be
		// passed to loginBeforePickAccount.
		mActivity.startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
	}

	@Override
	public boolean logIn() {
		// With no stored account this only launches the picker and returns true before any login
		// has happened; otherwise it signs in directly and returns false when the name matches no
		// account on the device.
		if (mAccount == null || mAccount.isEmpty()) {
			pickAccount();
			return true;
		} else {
			mCredential.setSelectedAccountName(mAccount);
			Account ac = mCredential.getSelectedAccount();
			if (ac == null) {
				return false;
			}

			mDriveService = getDriveService(mCredential);
			return true;
		}
	}

	/**
	 * Only stores the name; logIn must be called afterwards for it to take effect.
	 */
	public boolean setAccount(String account) {
		mAccount = account;

		return true;
	}
}
