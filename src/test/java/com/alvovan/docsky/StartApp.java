package com.alvovan.docsky;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import driveserver.DriveServer;

/**
 * Starts the app as a phone would, from the manifest's launcher activity, with the Drive server
 * stand-in running, and prints what the screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		DriveServer drive = new DriveServer(0);
		drive.start();
		System.setProperty("docsky.drive.rootUrl", drive.getRootUrl());

		Activity activity = AppHost.launch();
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " (Drive server stand-in at " + drive.getRootUrl() + ")");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
		drive.stop();
	}

	private static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
		System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
				+ (text == null || text.length() == 0 ? "" : " \"" + text + "\""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
