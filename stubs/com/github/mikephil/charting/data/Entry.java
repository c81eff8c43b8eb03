/*
 * Stand-in for the MPAndroidChart renderer, which no registry serves: it keeps what it is given
 * and draws nothing.
 */
package com.github.mikephil.charting.data;

public class Entry {
	private final float mVal;
	private final int mXIndex;

	public Entry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}

	public float getVal() {
		return mVal;
	}

	public int getXIndex() {
		return mXIndex;
	}
}
