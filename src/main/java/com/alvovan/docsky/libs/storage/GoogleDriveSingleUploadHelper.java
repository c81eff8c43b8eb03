package com.alvovan.docsky.libs.storage;

import android.net.Uri;

import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.model.File;

/**
 * Remembers the folder id from setDir and uploads into it; storeFileToDir should follow setDir's
 * listener.
 */
public class GoogleDriveSingleUploadHelper {
	private RemoteStorage<File> mRemoteStorage;
	private String mDirId;

	public GoogleDriveSingleUploadHelper(RemoteStorage<File> rs) {
		mRemoteStorage = rs;
	}

	/**
	 * 檢查次目錄是否存在，若無則創建。
	 * 
	 * @param dirname
	 * @param helpOp
	 */
	public void setDir(String dirname, final HelperOperationListener helpOp) {
		mRemoteStorage.createDirAsync(dirname, new Storage.OperationResult<File>() {

			@Override
			public void onResult(boolean success, File file, HttpResponse resp) {
				// On failure the id falls back to "root", which the Drive upload treats as no
				// parent.
				mDirId = success ? file.getId() : "root";

				// Checked inside the callback, on the storage worker thread, so a missing listener
				// throws there after mDirId is set.
				if (helpOp == null) {
					throw new IllegalArgumentException("MUST set a HelperOperationListener");
				}
				helpOp.onResult(success);
			}
		});
	}

	/**
	 * 將檔案存到setDir時指定的次目錄裡。
	 * 
	 * @param fileUri
	 * @param helpOp
	 */
	public void storeFileToDir(Uri fileUri, final HelperOperationListener helpOp) {
		// Before setDir has reported back, mDirId is null and the file is sent without a parent
		// folder.
		mRemoteStorage.storeFileToDirAsync(fileUri, mDirId, new Storage.OperationResult<File>() {

			@Override
			public void onResult(boolean success, File obj, HttpResponse resp) {
				if (helpOp == null) {
					throw new IllegalArgumentException("MUST set a HelperOperationListener");
				}
				helpOp.onResult(success);
			}
		});
	}

	public interface HelperOperationListener {
		public void onResult(boolean result);
	};
}
