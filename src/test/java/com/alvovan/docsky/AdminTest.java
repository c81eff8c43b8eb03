/*
 * Signs in as admin with Robolectric and drives the admin screen. It checks that test data fills
 * the account and patient lists and that a confirmed long press deletes a row. It also checks the
 * password-change rules and that a new password applies at the next sign-in. Each step clicks,
 * then idles the main looper, so posted work has run before assertions.
 */
package com.alvovan.docsky;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovan.docsky.Admin.AdminActivity;
import com.alvovan.docsky.Admin.AdminDataListActivity;
import com.alvovan.docsky.Database.BloodGlucoseProvider;
import com.alvovan.docsky.Database.PatientProvider;
import com.alvovan.docsky.Database.UserProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {

	/**
	 * MeasureTest.phoneWithLe(true) runs before each test here.
	 */
	@Before
	public void phoneHasBluetoothLe() {
		MeasureTest.phoneWithLe(true);
	}

	/**
	 * This returns the login screen, so callers either follow it to AdminActivity or check that
	 * nothing was started.
	 */
	private Activity signIn(String password) throws Exception {
		Activity login = AppHost.launch();
		AppHost.type(login, R.id.login_name, "admin");
		AppHost.type(login, R.id.login_password, password);
		AppHost.click(login, R.id.login_signin);
		return login;
	}


	private AdminDataListActivity openList(AdminActivity admin, int button) {
		AppHost.click(admin, button);
		return AppHost.follow(admin, AdminDataListActivity.class);
	}

	/**
	 * The long-click listener is called directly, the confirm dialog's text is checked and its
	 * positive button pressed. Idling lets the deletion and list refresh run.
	 */
	private void longPressAndConfirm(AdminDataListActivity list, int position, String expectedMessage) {
		ListView view = (ListView) list.findViewById(R.id.listView);
		view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(position), position, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(expectedMessage, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	private static String shownCount(Activity list) {
		return ((TextView) list.findViewById(R.id.txtCountNum1)).getText().toString();
	}

	@Test
	public void testDataFillsListsAndLongPressDeletesAccountsAndPatients() throws Exception {
		AdminActivity admin = AppHost.follow(signIn("11111"), AdminActivity.class);
		AppHost.click(admin, R.id.btnAddTestData);
		// The test-data button stores 499 glucose readings under userId "admin".
		assertEquals(499, AppHost.count(BloodGlucoseProvider.CONTENT_URI, "userId = ?", "admin"));

		AdminDataListActivity accounts = openList(admin, R.id.function_account_list);
		// The account list shows 9, and its first row is "P1". After deletion the label reads 8
		// and the row is gone from UserProvider.
		assertEquals("9", shownCount(accounts));
		longPressAndConfirm(accounts, 0, "Delete P1 ?");
		assertEquals("8", shownCount(accounts));
		assertEquals(0, AppHost.count(UserProvider.CONTENT_URI, "name = ?", "P1"));

		AdminDataListActivity patients = openList(admin, R.id.function_patient_list);
		// The patient list shows 99, and its first row is "1".
		assertEquals("99", shownCount(patients));
		longPressAndConfirm(patients, 0, "Delete 1 ?");
		assertEquals("98", shownCount(patients));
		assertEquals(0, AppHost.count(PatientProvider.CONTENT_URI, "name = ?", "1"));
		// Deleting a patient leaves the admin's 499 readings untouched.
		assertEquals(499, AppHost.count(BloodGlucoseProvider.CONTENT_URI, "userId = ?", "admin"));
	}

	/**
	 * The two fields of the latest dialog are filled and confirmed. Idling lets the toast post.
	 */
	private void changePassword(AdminActivity admin, String password, String confirm) {
		AppHost.click(admin, R.id.function_change_pwd);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editTxtNewNewPassword)).setText(password);
		((EditText) dialog.findViewById(R.id.editTxtNewConfirmPassword)).setText(confirm);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	@Test
	public void adminPasswordChangeKeepsItsRulesAndTakesEffectAtNextSignIn() throws Exception {
		AdminActivity admin = AppHost.follow(signIn("11111"), AdminActivity.class);
		// A 3-letter password, a 16-letter one and a mismatched pair all give this one message. A
		// matching 15-letter password is accepted.
		String error = admin.getString(R.string.change_password_error_message);
		changePassword(admin, "abc", "abc");
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		changePassword(admin, "abcdefghijklmnop", "abcdefghijklmnop");
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		changePassword(admin, "abcd", "abce");
		assertEquals(error, ShadowToast.getTextOfLatestToast());

		changePassword(admin, "abcdefghijklmno", "abcdefghijklmno");
		assertEquals(admin.getString(R.string.change_password_successfully), ShadowToast.getTextOfLatestToast());
		// After logout the old password "11111" opens nothing, and the new one opens the admin
		// screen.
		AppHost.click(admin, R.id.functions_logout);

		assertNull(shadowOf(signIn("11111")).getNextStartedActivity());
		AppHost.follow(signIn("abcdefghijklmno"), AdminActivity.class);
	}
}
