/*
 * Thin layer over a RemoteStorage of Drive files that turns its OperationResult callbacks into
 * HelperOperationSyncListener calls. setDir finds or creates the folder and remembers its id,
 * storeFileToDir uploads into that folder, and getJsonFileFromDir forwards the downloaded
 * data.json response. Listeners run on the storage's worker thread.
 */
package com.alvovan.docsky.libs.storage;

import android.net.Uri;

import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.model.File;

public class GoogleDriveSyncHelper {
	private RemoteStorage<File> mRemoteStorage;
	/**
	 * Stays null until setDir's callback runs; after a failed setDir it is "root", which makes
	 * uploads send no parent folder.
	 */
	private String mDirId;

	public GoogleDriveSyncHelper(RemoteStorage<File> rs) {
		mRemoteStorage = rs;
	}

	/**
	 * 檢查次目錄是否存在，若無則創建。
	 * 
	 * @param dirname
	 * @param helpOp
	 */
	public void setDir(String dirname, final HelperOperationSyncListener helpOp) {
		mRemoteStorage.createDirAsync(dirname, new Storage.OperationResult<File>() {

			@Override
			public void onResult(boolean success, File file, HttpResponse resp) {
				// On success the folder's own id is kept; on failure "root" is stored, so later
				// uploads go to the Drive root.
				mDirId = success ? file.getId() : "root";

				// A null listener is detected only here, on the worker thread, after mDirId has
				// already been set.
				if (helpOp == null) {
					throw new IllegalArgumentException("MUST set a HelperOperationListener");
				}
				helpOp.onResult(success,file,null);
			}
		});
	}

	/**
	 * 將檔案存到setDir時指定的次目錄裡。
	 * 
	 * @param fileUri
	 * @param helpOp
	 */
	public void storeFileToDir(Uri fileUri, final HelperOperationSyncListener helpOp) {
		// Before setDir has reported back, mDirId is null and the upload goes without a parent
		// folder.
		mRemoteStorage.storeFileToDirAsync(fileUri, mDirId, new Storage.OperationResult<File>() {

			@Override
			public void onResult(boolean success, File obj, HttpResponse resp) {
				if (helpOp == null) {
					throw new IllegalArgumentException("MUST set a HelperOperationListener");
				}
				helpOp.onResult(success, obj, null);
			}
		});
	}
	
	/**
	 * 下載json檔。
	 * @param helpOp
	 */
	public void getJsonFileFromDir(final HelperOperationSyncListener helpOp) {
		mRemoteStorage.getJsonFileAsync( new Storage.OperationResult<File>() {

			@Override
			public void onResult(boolean success, File obj, HttpResponse resp) {
				if (helpOp == null) {
					throw new IllegalArgumentException("MUST set a HelperOperationListener");
				}
				// The file argument is always null; resp is null with success true when no
				// data.json exists, and the listener may run once for each data.json found.
				helpOp.onResult(success, null, resp);
			}
		});
	}

	public interface HelperOperationSyncListener {
		public void onResult(boolean success,File file, HttpResponse resp);
	};
}
