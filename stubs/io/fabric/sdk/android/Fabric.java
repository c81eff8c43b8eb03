/*
 * Stand-in for Fabric, which starts crash reporting kits: an outside service that is not rebuilt
 * here, so it starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static void with(Context context, Object... kits) {
	}
}
