/*
 * Stand-in for the MPAndroidChart renderer, which no registry serves: it keeps what it is given
 * and draws nothing.
 */
package com.github.mikephil.charting.components;

public class ComponentBase {
	protected boolean mEnabled = true;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
}
