package com.alvovan.docsky;

import android.app.Activity;
import android.os.Bundle;

/**
 * Lists the devices to connect to; FragDevices does the work.
 */
public class DevicesListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices);
	}
}
