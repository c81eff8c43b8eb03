/*
 * Exercises GoogleDriveAccess and GoogleDriveSyncHelper directly against a local DriveServer, with
 * no screen involved. Before each test, signIn starts the server, publishes its URL in
 * docsky.drive.rootUrl and signs the access object in with a device account; stopServer undoes
 * both. Every asynchronous operation reports to the shared Results queue, which the test drains as
 * results arrive. CloudUploadTest's static Drive client then checks what the server holds.
 */
package com.alvovan.docsky;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alvovan.docsky.libs.storage.GoogleDriveAccess;
import com.alvovan.docsky.libs.storage.GoogleDriveSyncHelper;
import com.alvovan.docsky.libs.storage.Storage;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.model.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import driveserver.DriveServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {
	private DriveServer mServer;
	private GoogleDriveAccess mAccess;
	/**
	 * Results from every operation of a test land in this one queue, and next() takes the oldest.
	 */
	private final Results mResults = new Results();

	/** Takes the storage's and the sync helper's callbacks alike, from their worker threads. */
	static class Results extends LinkedBlockingQueue<Object[]>
			implements GoogleDriveSyncHelper.HelperOperationSyncListener, Storage.OperationResult<File> {
		@Override
		public void onResult(boolean success, File file, HttpResponse resp) {
			// Stored as success, file and response, so a test can index whichever part an
			// operation filled.
			add(new Object[] {success, file, resp});
		}

		Object[] next() throws Exception {
			// Waits up to 10 s. A missing or failed result fails the test with "no success".
			Object[] result = poll(10, TimeUnit.SECONDS);
			assertTrue("no success", result != null && (Boolean) result[0]);
			return result;
		}

		File nextFile() throws Exception {
			return (File) next()[1];
		}
	}

	@Before
	public void signIn() throws Exception {
		mServer = new DriveServer(0);
		mServer.start();
		System.setProperty("docsky.drive.rootUrl", mServer.getRootUrl());
		// The account has to exist on the device before the sign-in below names it.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("bo@example.com", "com.google"));
		mAccess = new GoogleDriveAccess(Robolectric.buildActivity(Activity.class).setup().get());
		// Signs in as if the account picker had returned this name.
		mAccess.loginBeforePickAccount(new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "bo@example.com"));
	}

	@After
	public void stopServer() {
		mServer.stop();
		System.clearProperty("docsky.drive.rootUrl");
	}

	private static Uri write(String name, String text) throws Exception {
		// The file goes in the app's cache dir under the given name. The tests rely on that name
		// for the Drive title and, through its extension, for the mime type.
		java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
		return Uri.fromFile(file);
	}

	@Test
	public void dataJsonIsStoredOverwrittenAndDownloaded() throws Exception {
		GoogleDriveSyncHelper helper = new GoogleDriveSyncHelper(mAccess);
		helper.setDir("HC", mResults);
		// setDir reports the folder it made or found, and that folder's id scopes the listing
		// below.
		String dirId = mResults.nextFile().getId();
		helper.storeFileToDir(write("data.json", "{\"v\":1}"), mResults);
		mResults.next();
		helper.storeFileToDir(write("data.json", "{\"v\":22}"), mResults);
		// Both stores are awaited, so the listing cannot run while the second one is still in
		// flight.
		mResults.next();

		List<File> stored = CloudUploadTest.list("'" + dirId + "' in parents");
		// One file rather than two: the second store replaced the first.
		assertEquals(1, stored.size());
		assertEquals("data.json", stored.get(0).getTitle());
		helper.getJsonFileFromDir(mResults);
		assertEquals("{\"v\":22}", ((HttpResponse) mResults.next()[2]).parseAsString());
		// Nothing else arrives within 200 ms, so each operation reported once.
		assertNull(mResults.poll(200, TimeUnit.MILLISECONDS));
	}

	/** A data.json in the trash is neither downloaded nor overwritten. */
	@Test
	public void trashedDataJsonIsLeftAlone() throws Exception {
		// Places a trashed data.json straight on the server, without going through the helper.
		File trashed = CloudUploadTest.drive().files().insert(new File().setTitle("data.json").setMimeType("application/json").setLabels(new File.Labels().setTrashed(true)),
				new ByteArrayContent("application/json", "{\"v\":0}".getBytes())).execute();
		GoogleDriveSyncHelper helper = new GoogleDriveSyncHelper(mAccess);
		helper.getJsonFileFromDir(mResults);
		// The response slot is null, so the trashed copy was not fetched.
		assertNull(mResults.next()[2]);
		helper.storeFileToDir(write("data.json", "{\"v\":1}"), mResults);
		mResults.next();

		// The trashed file still holds its old content, so the store wrote a new file instead.
		assertEquals("{\"v\":0}", CloudUploadTest.download(trashed));
		helper.getJsonFileFromDir(mResults);
		assertEquals("{\"v\":1}", ((HttpResponse) mResults.next()[2]).parseAsString());
	}

	/** With Drive out of reach, storing and fetching data.json both report failure. */
	@Test
	public void dataJsonFailuresAreReported() throws Exception {
		mServer.stop();
		GoogleDriveSyncHelper helper = new GoogleDriveSyncHelper(mAccess);
		helper.storeFileToDir(write("data.json", "{}"), mResults);
		helper.getJsonFileFromDir(mResults);
		for (int i = 0; i < 2; i++) {
			// Both callbacks arrive, in either order, and each one carries false.
			assertEquals(false, mResults.poll(10, TimeUnit.SECONDS)[0]);
		}
	}

	/**
	 * The mime type follows the extension, case-sensitively; an empty folder id falls back to the
	 * last folder made or found, while "root" and null send no parent; a folder is made only once.
	 */
	@Test
	public void uploadsChooseMimeTypeAndParentFolder() throws Exception {
		mAccess.createDirAsync("HC", mResults);
		String dirId = mResults.nextFile().getId();
		// A second request for the same title returns the same folder rather than making another.
		mAccess.createDirAsync("HC", mResults);
		assertEquals(dirId, mResults.nextFile().getId());
		// An empty folder id puts a.csv into HC, the last folder made or found.
		mAccess.storeFileToDirAsync(write("a.csv", "1"), "", mResults);
		mResults.next();
		// Upper-case .CSV is not matched, so this file ends up as image/jpeg; "root" sends no
		// parent.
		mAccess.storeFileToDirAsync(write("b.CSV", "2"), "root", mResults);
		mResults.next();
		mAccess.storeFileToDirAsync(write("c.json", "3"), null, mResults);
		mResults.next();

		List<File> inDir = CloudUploadTest.list("'" + dirId + "' in parents");
		assertEquals(1, inDir.size());
		assertEquals("text/csv", inDir.get(0).getMimeType());
		List<File> inRoot = CloudUploadTest.list("'root' in parents");
		// Root holds HC, b.CSV and c.json: only one folder despite two create calls.
		assertEquals(3, inRoot.size());
		assertEquals("HC", inRoot.get(0).getTitle());
		assertEquals("image/jpeg", inRoot.get(1).getMimeType());
		assertEquals("application/json", inRoot.get(2).getMimeType());
		assertEquals("3", CloudUploadTest.download(inRoot.get(2)));
	}
}
