/*
 * Checks the key-in screen that registers a patient id, opened from the menu of user nurse. keyIn
 * types an id and presses OK; the tests then look at whether the screen finished, the latest toast
 * and how many matching patient rows the provider holds.
 */
package com.alvovan.docsky;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;

import com.alvovan.docsky.Database.PatientProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyInTest {

	/**
	 * Fills the patient table directly, without going through the screen.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private KeyInActivity keyIn(String id) throws Exception {
		FunctionActivity menu = AppHost.login("nurse", "pw");
		AppHost.click(menu, R.id.measurement_key);
		KeyInActivity screen = AppHost.follow(menu, KeyInActivity.class);
		AppHost.type(screen, R.id.keyin_input, id);
		AppHost.click(screen, R.id.keyin_ok);
		return screen;
	}


	@Test
	public void keyedInPatientIsStoredOnceAndReturnsOk() throws Exception {
		KeyInActivity screen = keyIn("A123");

		// A valid id closes the screen with RESULT_OK.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(1, AppHost.count(PatientProvider.CONTENT_URI, "name = ?", "A123"));

		assertTrue(keyIn("A123").isFinishing());
		// Keying the same id in again still closes the screen but adds no second row.
		assertEquals(1, AppHost.count(PatientProvider.CONTENT_URI, "name = ?", "A123"));
	}

	@Test
	public void emptyIdAndTheHundredAndFirstPatientAreRefused() throws Exception {
		KeyInActivity screen = keyIn("");
		assertEquals("Id cannot be empty!", ShadowToast.getTextOfLatestToast());
		// An empty id keeps the screen open.
		assertFalse(screen.isFinishing());

		// Inserts p0 to p99, so the table holds 100 patients and B9 would be the 101st.
		for (int i = 0; i < 100; i++) {
			ContentValues values = new ContentValues();
			values.put("name", "p" + i);
			resolver.insert(PatientProvider.CONTENT_URI, values);
		}
		screen = keyIn("B9");
		assertEquals(screen.getString(R.string.hint_exceed_max_patient_register), ShadowToast.getTextOfLatestToast());
		// The refused id is not stored.
		assertEquals(0, AppHost.count(PatientProvider.CONTENT_URI, "name = ?", "B9"));
	}
}
