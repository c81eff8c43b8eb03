/*
 * Small working replacement for the dragndroplist library, which no registry serves: a row pressed
 * on its handler view is dragged to the row where the finger lifts, and the adapter's list is
 * reordered to match.
 */
package com.terlici.dragndroplist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragNDropListView extends ListView {
	private DragNDropSimpleAdapter mAdapter;
	private int mDragFrom = INVALID_POSITION;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragNDropAdapter(DragNDropSimpleAdapter adapter) {
		mAdapter = adapter;
		setAdapter(adapter);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mAdapter != null) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION && isOnHandler(position, (int) ev.getX(), (int) ev.getY())) {
				mDragFrom = position;
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP) {
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (to == INVALID_POSITION) {
				// Lifted above the first row or below the last one.
				to = ev.getY() < 0 ? 0 : getCount() - 1;
			}
			mAdapter.onItemDrop(mDragFrom, to);
			mDragFrom = INVALID_POSITION;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			mDragFrom = INVALID_POSITION;
		}
		return true;
	}

	private boolean isOnHandler(int position, int x, int y) {
		View row = getChildAt(position - getFirstVisiblePosition());
		View handler = row.findViewById(mAdapter.getDragHandler());
		if (handler == null) {
			return false;
		}
		int left = 0;
		int top = 0;
		for (View v = handler; v != this; v = (View) v.getParent()) {
			left += v.getLeft();
			top += v.getTop();
		}
		return x >= left && x < left + handler.getWidth() && y >= top && y < top + handler.getHeight();
	}
}
