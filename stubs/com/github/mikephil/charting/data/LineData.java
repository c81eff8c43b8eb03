/*
 * Stand-in for the MPAndroidChart renderer, which no registry serves: it keeps what it is given
 * and draws nothing.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {
	private final List<String> mXVals;
	private final List<LineDataSet> mDataSets;
	private int mValueTextColor;
	private float mValueTextSize;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}

	public List<LineDataSet> getDataSets() {
		return mDataSets;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}
}
