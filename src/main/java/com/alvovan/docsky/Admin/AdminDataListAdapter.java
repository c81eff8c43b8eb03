/*
 * Turns a list of name strings into ListView rows for AdminDataListActivity, inflating row_user
 * for each position and setting its row_title text to the name. The adapter keeps the caller's own
 * ArrayList, so the row count follows whatever the activity holds in it.
 */
package com.alvovan.docsky.Admin;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvovan.docsky.R;

import java.util.ArrayList;

public class AdminDataListAdapter extends BaseAdapter {
	private Activity mActivity;

	private ArrayList<String> mNameList;

	public AdminDataListAdapter(Activity activity, ArrayList<String> nameList) {
		mActivity = activity;
		mNameList = nameList;
	}

	@Override
	public int getCount() {

		return mNameList.size();
		
	}

	@Override
	public Object getItem(int position) {

		return null;
		
	}

	@Override
	public long getItemId(int position) {

		return 0;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row view is inflated on every call, and convertView is not reused.
		View rowView = inflater.inflate(R.layout.row_user, parent, false);

		TextView row_title = (TextView) rowView.findViewById(R.id.row_title);

		String name = mNameList.get(position);

		// A null name leaves the title showing the layout's default text.
		if (name != null) {
			
			row_title.setText(name);

		}
		
		return rowView;
		
	}

}
