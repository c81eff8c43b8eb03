/*
 * Drives the health cloud's Google Drive upload page from end to end against a local DriveServer,
 * then reads back what arrived through a separate Drive client. Each test starts a fresh server
 * through serve, which publishes its URL in the docsky.drive.rootUrl system property; stopServer
 * clears that property again. The helpers chain as openHealthCloud, openUploadPage, pick and a
 * click on upload, and waitForState then polls the status text. list and download inspect the
 * server afterwards. The failure tests either stop the server or swap in one that rejects uploads.
 */
package com.alvovan.docsky;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvovan.docsky.Cloud.CloudUploadPage;
import com.alvovan.docsky.Cloud.HealthCloudActivity;
import com.alvovan.docsky.libs.storage.GoogleDriveAccess;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

import driveserver.DriveServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudUploadTest {
	/**
	 * A test that needs other server behaviour replaces this through serve, and stopServer stops
	 * whichever server is current.
	 */
	private DriveServer mServer;

	@Before
	public void startServer() throws Exception {
		serve(new DriveServer(0));
	}

	/** Starts server and points the app at it. */
	private void serve(DriveServer server) {
		mServer = server;
		mServer.start();
		// Set after start so the property holds the running server's URL; drive() reads it at call
		// time.
		System.setProperty("docsky.drive.rootUrl", mServer.getRootUrl());
	}

	@After
	public void stopServer() {
		mServer.stop();
		System.clearProperty("docsky.drive.rootUrl");
	}

	/** What the Drive server holds, asked through the Drive client as another device would. */
	static Drive drive() {
		// Builds a new client on every call with a null request initializer. It reads the property
		// when called, so it only reaches a server between startServer and stopServer.
		return new Drive.Builder(new NetHttpTransport(), new GsonFactory(), null)
				.setRootUrl(System.getProperty("docsky.drive.rootUrl")).setApplicationName("test").build();
	}

	static List<File> list(String q) throws Exception {
		return drive().files().list().setQ(q).execute().getItems();
	}

	static String download(File file) throws Exception {
		return drive().getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl())).execute().parseAsString();
	}

	/** Health cloud -> Google Drive: the upload page. */
	private static CloudUploadPage openUploadPage(Activity cloud) {
		AppHost.click(cloud, R.id.btnGoogleDrive);
		return AppHost.follow(cloud, CloudUploadPage.class);
	}

	private static HealthCloudActivity openHealthCloud(String user) throws Exception {
		FunctionActivity menu = AppHost.login(user, "pw1");
		AppHost.click(menu, R.id.healthcloud);
		return AppHost.follow(menu, HealthCloudActivity.class);
	}

	/** The account picker the page started last, or null. */
	private static Intent picker(CloudUploadPage page) {
		// getNextStartedActivityForResult removes the entry it returns, so a second call on the
		// same page yields null; call it once per opened page.
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		return started != null && started.requestCode == GoogleDriveAccess.REQUEST_ACCOUNT_PICKER ? started.intent : null;
	}

	/** The user picks a device account in the picker the page started. */
	private static void pick(CloudUploadPage page, String name) {
		// The account is added to the device before the result is delivered, so the returned name
		// matches an account the AccountManager holds.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
		// Hands the picker's own intent back with RESULT_OK and the chosen name, as the system
		// would.
		shadowOf(page).receiveResult(picker(page), Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitForState(CloudUploadPage page, int stringId) throws Exception {
		// Polls every 20 ms for up to 10 s. Each round checks the deadline first, so a stuck
		// upload fails with the current status text in the message.
		for (long end = System.currentTimeMillis() + 10000; !text(page, R.id.textStatus).equals(page.getString(stringId)); Thread.sleep(20)) {
			assertTrue("state: " + text(page, R.id.textStatus), System.currentTimeMillis() < end);
			AppHost.idle();
		}
	}

	/** Signs in from the health cloud, uploads and waits until the page shows the state stringId. */
	private static CloudUploadPage upload(HealthCloudActivity cloud, int stringId) throws Exception {
		CloudUploadPage page = openUploadPage(cloud);
		pick(page, "ann@example.com");
		AppHost.click(page, R.id.btnUpload);
		waitForState(page, stringId);
		return page;
	}

	/** The CSV that reached Drive, in the one folder made. */
	private static String uploadedCsv() throws Exception {
		// Takes the first folder under root, then the first file in it; callers expect exactly one
		// of each.
		return download(list("'" + list("'root' in parents").get(0).getId() + "' in parents").get(0));
	}

	@Test
	public void uploadPutsReadingsCsvIntoTimedFolder() throws Exception {
		HealthCloudActivity cloud = openHealthCloud("ann");
		// The readings are added out of time order so the CSV's sorting shows. Bob's reading
		// checks that only the logged-in user's data is uploaded.
		AppHost.addReading("ann", "2024-03-05", "08:30", 123);
		AppHost.addReading("ann", "2024-03-06", "19:05", 88);
		AppHost.addReading("ann", "2024-03-06", "07:00", 95);
		AppHost.addReading("bob", "2024-03-04", "09:00", 140);
		CloudUploadPage page = upload(cloud, R.string.str_update_finish);

		// The account line shows the app user, not the picked Google account.
		assertEquals("ann", text(page, R.id.textAccount));
		ProgressBar bar = (ProgressBar) page.findViewById(R.id.progressBar);
		// One file is uploaded, so the bar ends full at 1 of 1.
		assertEquals(1, bar.getMax());
		assertEquals(1, bar.getProgress());
		List<File> folders = list("'root' in parents and trashed=false");
		assertEquals(1, folders.size());
		String folder = folders.get(0).getTitle();
		// Eight digits, an underscore, four digits, then _BGHD, e.g. 20240305_0830_BGHD.
		assertTrue(folder, folder.matches("\\d{8}_\\d{4}_BGHD"));
		List<File> files = list("'" + folders.get(0).getId() + "' in parents");
		// The CSV shares the folder's stamp: 20240305_0830_BGHD gives 20240305_0830_data.csv.
		assertEquals(folder.replace("BGHD", "data.csv"), files.get(0).getTitle());
		String csv = download(files.get(0));
		// The range starts at ann's earliest day, 2024-03-05; 140 is bob's value and must not
		// appear.
		assertTrue(csv, csv.contains("\nData range,2024-03-05~") && !csv.contains("140"));
		// Rows run newest first by date and then by time, and each row ends with a trailing comma.
		assertTrue(csv, csv.contains("\nDate,Time,Value\n2024-03-06,19:05,88,\n2024-03-06,07:00,95,\n2024-03-05,08:30,123,\n"));
	}

	/** mmol/L values keep their decimal point under a decimal-comma locale, so the columns hold. */
	@Test
	@Config(qualifiers = "de-rDE")
	public void mmolCsvKeepsDecimalPointUnderCommaLocale() throws Exception {
		AppHost.addReading("ann", "2024-03-05", "08:30", 100);
		FunctionActivity menu = AppHost.login("ann", "pw1");
		AppHost.useMmol(menu);
		AppHost.click(menu, R.id.healthcloud);
		upload(AppHost.follow(menu, HealthCloudActivity.class), R.string.str_update_finish);
		String csv = uploadedCsv();
		// 100 / 18 = 5.55… is written 5.6 with a point; a comma would split the value into an
		// extra column.
		assertTrue(csv, csv.contains("\n2024-03-05,08:30,5.6,\n"));
	}

	/** In Big5, a name with a letter Big5 lacks still leaves the whole header and every reading. */
	@Test
	@Config(qualifiers = "zh-rTW")
	public void big5CsvKeepsHeaderPastLettersBig5Lacks() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("personal_info_textview_pref", "Zo\u00eb,@,Lee").commit();
		AppHost.addReading("ann", "2024-03-05", "08:30", 100);
		upload(openHealthCloud("ann"), R.string.str_update_finish);
		String csv = uploadedCsv();
		// The letter Big5 lacks comes out as ?, and the name's other piece and the reading row
		// still follow.
		assertTrue(csv, csv.contains(",Zo?\n") && csv.contains(",Lee\n") && csv.contains("\n2024-03-05,08:30,100,\n"));
	}

	/** A file that Drive refuses fails the upload. */
	@Test
	public void uploadFailsWhenDriveRefusesTheFile() throws Exception {
		mServer.stop();
		// Stops the default server and serves one that fails only upload requests.
		serve(new DriveServer(0) {
			@Override
			public synchronized void handle(HttpExchange ex) throws IOException {
				if (ex.getRequestURI().getPath().startsWith("/upload/")) {
					// Sends status 403; a length of -1 means the response has no body.
					ex.sendResponseHeaders(403, -1);
					ex.close();
				} else {
					super.handle(ex);
				}
			}
		});

		upload(openHealthCloud("ann"), R.string.str_update_fail);
	}

	@Test
	public void uploadBeforePickingAnAccountIsRefused() throws Exception {
		CloudUploadPage page = openUploadPage(openHealthCloud("ann"));
		// Before any account is picked, the account line shows the unknown string.
		assertEquals(page.getString(R.string.str_unknow), text(page, R.id.textAccount));

		AppHost.click(page, R.id.btnUpload);

		assertEquals(page.getString(R.string.str_not_login), ShadowToast.getTextOfLatestToast());
		// The refusal comes before any upload starts: the status stays hidden and the button stays
		// enabled.
		assertEquals(View.GONE, page.findViewById(R.id.textStatus).getVisibility());
		assertTrue(page.findViewById(R.id.btnUpload).isEnabled());
	}

	@Test
	public void uploadFailsWhenDriveIsUnreachable() throws Exception {
		// Nothing listens at the URL any more, yet the property still points there, so the app's
		// requests fail.
		mServer.stop();

		CloudUploadPage page = upload(openHealthCloud("ann"), R.string.str_update_fail);

		// After the failure the button is enabled again, so the user can retry.
		assertTrue(page.findViewById(R.id.btnUpload).isEnabled());
	}

	/** A picked account is kept for the next visit, without the picker; logout forgets it. */
	@Test
	public void accountIsKeptUntilLogout() throws Exception {
		HealthCloudActivity cloud = openHealthCloud("ann");
		pick(openUploadPage(cloud), "ann@example.com");

		CloudUploadPage again = openUploadPage(cloud);
		// The second visit starts no picker because the account was kept.
		assertNull(picker(again));
		assertEquals("ann", text(again, R.id.textAccount));
		AppHost.click(again, R.id.btnLogout);
		assertTrue(again.isFinishing());

		CloudUploadPage after = openUploadPage(cloud);
		assertEquals(after.getString(R.string.str_unknow), text(after, R.id.textAccount));
		// After logout, a fresh visit shows the unknown account and asks for one again.
		assertTrue(picker(after) != null);
	}
}
