package com.alvovan.docsky;

import android.app.AlertDialog;
import android.widget.RadioButton;

import com.alvovan.docsky.Data.GlobalData;
import com.alvovan.docsky.Database.BloodGlucoseProvider;
import com.alvovan.docsky.Setting.ClearDataActivity;
import com.alvovan.docsky.Setting.SettingUnitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {


	@Test
	public void chosenUnitsAreSavedAndShownAgain() throws Exception {
		FunctionActivity menu = AppHost.login("una", "pw");
		AppHost.click(menu, R.id.units);
		SettingUnitActivity screen = AppHost.follow(menu, SettingUnitActivity.class);
		AppHost.click(screen, R.id.radioMmol);
		AppHost.click(screen, R.id.radioDegreeF);
		AppHost.click(screen, R.id.radioPound);

		GlobalData gd = (GlobalData) RuntimeEnvironment.getApplication();
		assertEquals(SettingUnitActivity.GLUCOSE_MMOL, gd.getSettingGlucose());
		assertEquals(SettingUnitActivity.TEMP_DEGREE_F, gd.getSettingTemp());
		assertEquals(SettingUnitActivity.SCALE_POUND, gd.getSettingScale());

		AppHost.click(menu, R.id.units);
		screen = AppHost.follow(menu, SettingUnitActivity.class);
		assertTrue(((RadioButton) screen.findViewById(R.id.radioMmol)).isChecked());
		assertTrue(((RadioButton) screen.findViewById(R.id.radioDegreeF)).isChecked());
		assertTrue(((RadioButton) screen.findViewById(R.id.radioPound)).isChecked());
	}

	@Test
	public void clearDataDeletesOnlyThisUsersGlucoseReadings() throws Exception {
		AppHost.addReading("dan", "2024-01-02", "08:00", 110);
		AppHost.addReading("eve", "2024-01-02", "09:00", 120);
		FunctionActivity menu = AppHost.login("dan", "pw");
		AppHost.click(menu, R.id.clearData);
		ClearDataActivity screen = AppHost.follow(menu, ClearDataActivity.class);

		AppHost.click(screen, R.id.btnDelete);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Are you sure you want to delete all Blood Glucose data?",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();

		assertEquals(screen.getString(R.string.delete_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals(0, AppHost.count(BloodGlucoseProvider.CONTENT_URI, "userId = ?", "dan"));
		assertEquals(1, AppHost.count(BloodGlucoseProvider.CONTENT_URI, "userId = ?", "eve"));
	}

	@Test
	public void clearDataOfOtherTypesIsNotAvailable() throws Exception {
		AppHost.addReading("fay", "2024-01-02", "08:00", 110);
		FunctionActivity menu = AppHost.login("fay", "pw");
		AppHost.click(menu, R.id.clearData);
		ClearDataActivity screen = AppHost.follow(menu, ClearDataActivity.class);
		AppHost.click(screen, R.id.radioSpo2);
		AppHost.click(screen, R.id.btnDelete);

		assertNull(ShadowAlertDialog.getLatestDialog());
		assertEquals(screen.getString(R.string.feature_not_available), ShadowToast.getTextOfLatestToast());
		assertEquals(1, AppHost.count(BloodGlucoseProvider.CONTENT_URI, "userId = ?", "fay"));
	}
}
