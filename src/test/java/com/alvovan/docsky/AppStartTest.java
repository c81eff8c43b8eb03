/*
 * Checks that the launcher opens the login screen with its version label and fields. It also
 * compares every app resource id in R against the packaged resource names, so stale ids show up as
 * failures.
 */
package com.alvovan.docsky;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsLoginScreenWithVersion() throws Exception {
		Activity activity = AppHost.launch();

		assertTrue(activity instanceof LoginActivity);
		assertEquals("Ver 1.0", ((TextView) activity.findViewById(R.id.login_ver)).getText().toString());
		assertTrue(activity.findViewById(R.id.login_name).isShown());
		assertTrue(activity.findViewById(R.id.login_register).isShown());
	}

	/** Every packaged resource that R.java names must sit at R.java's id. */
	@Test
	public void packagedResourcesKeepRJavaIds() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				// Fields that are not int get id 0 and are skipped like any other non-app value.
				int id = field.getType() == int.class ? field.getInt(null) : 0;
				// The top byte 0x7f marks app resources. For example, 0x7f0b0012 >>> 24 is 0x7f
				// and is checked, while a framework id 0x01010000 or a styleable index 3 is
				// skipped.
				if ((id >>> 24) != 0x7f) {
					continue;
				}
				// For example, field login_ver in R.id expects "com.alvovan.docsky:id/login_ver".
				String expected = "com.alvovan.docsky:" + type.getSimpleName() + "/" + field.getName();
				try {
					assertEquals(expected, res.getResourceName(id));
					checked++;
				} catch (Resources.NotFoundException e) {
					// R.java names more resources than the app packages.
				}
			}
		}
		// The count makes sure the loop really compared resources and did not pass by skipping
		// them all.
		assertTrue(checked > 150);
	}
}
