package com.alvovan.docsky.libs.storage;

import android.net.Uri;

import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.model.File;

/**
 * Common folder and file operations; the Async variants report through OperationResult instead of
 * returning a value.
 */
public interface Storage<T> {
	/**
	 * 當次目錄存在時傳回true。
	 * @param dirPath    如"HealthCloud"，根目錄用"root"，大小寫有差。
	 * @return
	 */
	boolean isDirExist(String dirPath);

	/**
	 * 當檔案存在時傳回true。
	 * @param filePath 請指定路徑。
	 * @return
	 */
	boolean isFileExist(Object filePath);

	/**
	 * 創建次目錄。
	 * @param dirName
	 * @return  次目錄id：遠端才有，本端沒有id所以回傳null。
	 */
	String createDirSync(String dirName);

	/**
	 *創建次目錄。
	 * @param dirName
	 * @param callback
	 */
	void createDirAsync(String dirName, OperationResult<T> callback);

	/**
	 *創建檔案。
	 * @param fileName
	 * @return
	 */
	Object createFileSync(String fileName);

	/**
	 * 創建檔案。
	 * @param fileName
	 * @return
	 */
	Object createFileAsync(String fileName);

	/**
	 * 將檔案存到指定目錄。
	 * @param fileUri  檔案路徑。
	 * @param uriPath  次目錄id：遠端才有，本端有無皆可。
	 * @return
	 */
	boolean storeFileToDirSync(Uri fileUri, String uriPath);

	/**
	 * 將檔案存到指定目錄。
	 * @param fileUri　檔案路徑。
	 * @param uriPath　次目錄id：遠端才有，本端有無皆可。
	 * @param callback
	 */
	void storeFileToDirAsync(Uri fileUri, String uriPath, OperationResult<T> callback);
	
	/**
	 * 取得config裡的json文字檔。
	 * @param callback
	 */
	void getJsonFileAsync(OperationResult<File> callback); 

	/**
	 * Callback for the async operations; obj and resp are null when they do not apply, and it can
	 * run on a background thread.
	 */
	interface OperationResult<V> {
		public void onResult(boolean success, V obj, HttpResponse resp);
	}
}
