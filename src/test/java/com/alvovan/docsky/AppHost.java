package com.alvovan.docsky;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.alvovan.docsky.Database.BloodGlucoseProvider;
import com.alvovan.docsky.Database.UserProvider;
import com.alvovan.docsky.Setting.SettingUnitActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone for the tests: starts the launcher activity and every activity the app asks
 * for, as Android would.
 */
public final class AppHost {

	/** The manifest's launcher activity, created and shown. */
	public static Activity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		return Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class)).setup().get();
	}

	/** Starts and shows the activity that from asked for last, which must be of the given type. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Types into an EditText of the activity. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks a view of the activity and lets the main looper run what the click posted. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in from the launcher as a new account and returns the function menu it opens. */
	public static FunctionActivity login(String name, String password) throws Exception {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("password", password);
		RuntimeEnvironment.getApplication().getContentResolver().insert(UserProvider.CONTENT_URI, values);
		Activity login = launch();
		type(login, R.id.login_name, name);
		type(login, R.id.login_password, password);
		click(login, R.id.login_signin);
		return follow(login, FunctionActivity.class);
	}

	/** Picks mmol/L on the units screen, opened from the menu. */
	public static void useMmol(FunctionActivity menu) {
		click(menu, R.id.units);
		click(follow(menu, SettingUnitActivity.class), R.id.radioMmol);
	}

	/** How many rows of the provider match where (name = ? style) with the given value. */
	public static int count(Uri uri, String where, String arg) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, new String[] { arg }, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/** Stores a reading as the measure screen does. */
	public static void addReading(String user, String date, String time, double value) {
		ContentValues values = new ContentValues();
		values.put("userId", user);
		values.put("measureDate", date);
		values.put("measureTime", time);
		values.put("measureValue", value);
		RuntimeEnvironment.getApplication().getContentResolver().insert(BloodGlucoseProvider.CONTENT_URI, values);
	}
}
