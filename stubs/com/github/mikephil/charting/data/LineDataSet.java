/*
 * Stand-in for the MPAndroidChart renderer, which no registry serves: it keeps what it is given
 * and draws nothing.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class LineDataSet {
	private final List<Entry> mYVals;
	private final String mLabel;
	private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
	private int mColor;
	private int mCircleColor;
	private float mLineWidth;
	private float mCircleSize;
	private int mFillAlpha;
	private int mFillColor;
	private boolean mDrawCircleHole = true;

	public LineDataSet(List<Entry> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
	}

	public List<Entry> getYVals() {
		return mYVals;
	}

	public void setAxisDependency(YAxis.AxisDependency dependency) {
		mAxisDependency = dependency;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public void setCircleSize(float size) {
		mCircleSize = size;
	}

	public void setFillAlpha(int alpha) {
		mFillAlpha = alpha;
	}

	public void setFillColor(int color) {
		mFillColor = color;
	}

	public void setDrawCircleHole(boolean enabled) {
		mDrawCircleHole = enabled;
	}
}
