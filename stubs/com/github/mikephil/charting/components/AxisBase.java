/*
 * Stand-in for the MPAndroidChart renderer, which no registry serves: it keeps what it is given
 * and draws nothing.
 */
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
	protected float mAxisLineWidth = 1f;
	protected int mAxisLineColor;
	protected boolean mDrawGridLines = true;
	protected boolean mDrawLabels = true;

	public void setAxisLineWidth(float width) {
		mAxisLineWidth = width;
	}

	public void setAxisLineColor(int color) {
		mAxisLineColor = color;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public void setDrawLabels(boolean enabled) {
		mDrawLabels = enabled;
	}
}
