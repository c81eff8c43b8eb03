/*
 * Drives the login and register screens under Robolectric, using AppHost clicks and typing.
 * Results are checked through the latest toast text, whether a screen finished, which activity was
 * started next, and rows in UserProvider. The tests cover sign-up, its input rules and account
 * limit, and sign-in for normal and admin users.
 */
package com.alvovan.docsky;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.widget.TextView;

import com.alvovan.docsky.Admin.AdminActivity;
import com.alvovan.docsky.Database.UserProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * This resolver reaches the same UserProvider the screens write to, so tests can seed and
	 * check rows directly.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Each call launches a fresh login screen and follows its register button.
	 */
	private Activity openRegister() throws Exception {
		Activity login = AppHost.launch();
		AppHost.click(login, R.id.login_register);
		return AppHost.follow(login, RegisterActivity.class);
	}

	/**
	 * The fields are filled, then OK is clicked. The latest toast is returned because every
	 * outcome is reported as one.
	 */
	private String register(Activity screen, String name, String password, String confirm) {
		AppHost.type(screen, R.id.reg_name, name);
		AppHost.type(screen, R.id.reg_password, password);
		AppHost.type(screen, R.id.reg_password_confirm, confirm);
		AppHost.click(screen, R.id.reg_ok);
		return ShadowToast.getTextOfLatestToast();
	}


	@Test
	public void registerFromLoginScreenStoresAccount() throws Exception {
		Activity screen = openRegister();

		assertEquals("Account created!", register(screen, "amy", "pw1", "pw1"));

		assertTrue(screen.isFinishing());
		// Index 1 is name and 2 is password, following the users table's column order.
		Cursor c = resolver.query(UserProvider.CONTENT_URI, null, "name = ?", new String[] { "amy" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("amy", c.getString(1));
		assertEquals("pw1", c.getString(2));
		c.close();
	}

	@Test
	public void registerRefusesBadInputTakenNamesAndAnEleventhAccount() throws Exception {
		Activity screen = openRegister();
		// The same open screen is reused for each refusal, since a refused registration leaves it
		// open.
		assertEquals("name or password cannot be empty", register(screen, "bob", "", ""));
		assertEquals("password is not equal to password confirm", register(screen, "bob", "a", "b"));
		assertEquals(screen.getString(R.string.cannot_register_admin_account), register(screen, "Admin", "a", "a"));
		assertFalse(screen.isFinishing());
		// None of the refused attempts stored a row under "bob" or "Admin".
		assertEquals(0, AppHost.count(UserProvider.CONTENT_URI, "name = ?", "bob") + AppHost.count(UserProvider.CONTENT_URI, "name = ?", "Admin"));

		// Nine rows are seeded directly. "tenth" makes ten, and "eleventh" is then refused, so ten
		// accounts is the most the screen allows.
		for (int i = 0; i < 9; i++) {
			ContentValues values = new ContentValues();
			values.put("name", "user" + i);
			values.put("password", "x");
			resolver.insert(UserProvider.CONTENT_URI, values);
		}
		assertEquals("user name has already been registered!", register(screen, "user3", "a", "a"));
		// New register screens are opened because a successful registration finishes the screen.
		assertEquals("Account created!", register(openRegister(), "tenth", "a", "a"));
		assertEquals(screen.getString(R.string.hint_exceed_max_user_register), register(openRegister(), "eleventh", "a", "a"));
		assertEquals(0, AppHost.count(UserProvider.CONTENT_URI, "name = ?", "eleventh"));
	}

	@Test
	public void loginOpensFunctionMenuForAMatchingAccount() throws Exception {
		// AppHost.login stores the account first, then signs in through the launcher.
		FunctionActivity menu = AppHost.login("carl", "secret");

		assertEquals("carl", ((TextView) menu.findViewById(R.id.functions_user)).getText().toString());
	}

	@Test
	public void loginRefusesEmptyAndUnknownAndLetsAdminIn() throws Exception {
		Activity login = AppHost.launch();
		AppHost.click(login, R.id.login_signin);
		assertEquals("Username or Password cannot be empty", ShadowToast.getTextOfLatestToast());

		AppHost.type(login, R.id.login_name, "nobody");
		AppHost.type(login, R.id.login_password, "x");
		AppHost.click(login, R.id.login_signin);
		assertEquals("Username does not exist!", ShadowToast.getTextOfLatestToast());
		// "admin" with password "x" still in the field starts no activity.
		AppHost.type(login, R.id.login_name, "admin");
		AppHost.click(login, R.id.login_signin);
		assertNull(shadowOf(login).getNextStartedActivity());

		// With "11111" the admin name opens AdminActivity instead of the function menu.
		AppHost.type(login, R.id.login_password, "11111");
		AppHost.click(login, R.id.login_signin);
		AppHost.follow(login, AdminActivity.class);
	}
}
