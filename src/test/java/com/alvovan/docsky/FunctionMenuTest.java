/*
 * Logs in, checks the user name shown on the function menu, then presses each menu button and
 * checks which screen it opens, ending with logout. Most screens are checked by class alone.
 * History and chart both open TabActivity and differ only in the fragment in the content view,
 * while key-in is started for a result.
 */
package com.alvovan.docsky;

import android.widget.TextView;

import com.alvovan.docsky.Chart.ChartFragment;
import com.alvovan.docsky.Cloud.HealthCloudActivity;
import com.alvovan.docsky.History.HistoryFragment;
import com.alvovan.docsky.Setting.ClearDataActivity;
import com.alvovan.docsky.Setting.SettingUnitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FunctionMenuTest {

	@Test
	public void menuShowsUserOpensEveryScreenAndLogsOut() throws Exception {
		FunctionActivity menu = AppHost.login("ann", "pw");
		assertEquals("ann", ((TextView) menu.findViewById(R.id.functions_user)).getText().toString());

		// Pairs of a button id and the activity it must open, read two at a time by the loop
		// below.
		Object[] buttons = {R.id.function_measurement, MainActivity.class, R.id.pairing, ScanListActivity.class,
				R.id.units, SettingUnitActivity.class, R.id.clearData, ClearDataActivity.class,
				R.id.healthcloud, HealthCloudActivity.class};
		for (int i = 0; i < buttons.length; i += 2) {
			AppHost.click(menu, (Integer) buttons[i]);
			AppHost.follow(menu, ((Class<?>) buttons[i + 1]).asSubclass(android.app.Activity.class));
		}
		AppHost.click(menu, R.id.history);
		// History and chart open the same activity, so the fragment placed in android.R.id.content
		// tells them apart.
		assertTrue(AppHost.follow(menu, TabActivity.class).getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof HistoryFragment);
		AppHost.click(menu, R.id.chart);
		assertTrue(AppHost.follow(menu, TabActivity.class).getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ChartFragment);

		AppHost.click(menu, R.id.measurement_key);
		ShadowActivity.IntentForResult keyIn = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(KeyInActivity.class.getName(), keyIn.intent.getComponent().getClassName());
		// A negative request code would start the screen without delivering any result back to the
		// menu.
		assertTrue(keyIn.requestCode >= 0);

		AppHost.click(menu, R.id.functions_logout);
		// Logout closes the menu.
		assertTrue(menu.isFinishing());
	}
}
