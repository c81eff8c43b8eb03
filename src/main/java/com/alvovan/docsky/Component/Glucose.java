/*
 * Holds one reading, its date text, time text and numeric value, set only by the constructor and
 * exposed through getters.
 */
package com.alvovan.docsky.Component;

public final class Glucose {
	private String mDate;
	private String mTime;
	private double mValue;
	
	public Glucose(String date, String time, double value) {
		mDate = date;
		mTime = time;
		mValue = value;
	}
	
	public String getDate() {
		return mDate;
	}
	
	public String getTime() {
		return mTime;
	}
	
	public double getValue() {
		return mValue;
	}
}
