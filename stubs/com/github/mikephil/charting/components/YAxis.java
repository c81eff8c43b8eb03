/*
 * Stand-in for the MPAndroidChart renderer, which no registry serves: it keeps what it is given
 * and draws nothing.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {

	public enum AxisDependency {
		LEFT, RIGHT
	}

	private ValueFormatter mValueFormatter;
	private float mAxisMaxValue = Float.NaN;
	private float mAxisMinValue = Float.NaN;

	public void setValueFormatter(ValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	public ValueFormatter getValueFormatter() {
		return mValueFormatter;
	}

	public void setAxisMaxValue(float max) {
		mAxisMaxValue = max;
	}

	public float getAxisMaxValue() {
		return mAxisMaxValue;
	}

	public void setAxisMinValue(float min) {
		mAxisMinValue = min;
	}
}
