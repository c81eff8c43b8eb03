/*
 * Small working replacement for the dragndroplist library, which no registry serves: a row pressed
 * on its handler view is dragged to the row where the finger lifts, and the adapter's list is
 * reordered to match.
 */
package com.terlici.dragndroplist;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class DragNDropSimpleAdapter extends SimpleAdapter {
	private final List<? extends Map<String, ?>> mData;
	private final int mHandler;

	public DragNDropSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int handler) {
		super(context, data, resource, from, to);
		mData = data;
		mHandler = handler;
	}

	public int getDragHandler() {
		return mHandler;
	}

	/**
	 * Moves the row at from to position to, in the list the caller handed in.
	 */
	public void onItemDrop(int from, int to) {
		move(mData, from, to);
		notifyDataSetChanged();
	}

	private static <T> void move(List<T> list, int from, int to) {
		list.add(to, list.remove(from));
	}
}
