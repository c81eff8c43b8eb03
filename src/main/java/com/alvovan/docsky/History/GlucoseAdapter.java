/*
 * Feeds a ListView with one freshly inflated glucose_item row per Glucose reading. getView fills
 * in the date and time, shows out-of-range values as HI or LOW, and shows the rest in mg/dL or
 * mmol/L according to the unit stored in GlobalData, which it reads for every row.
 */
package com.alvovan.docsky.History;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvovan.docsky.Component.Glucose;
import com.alvovan.docsky.Data.GlobalData;
import com.alvovan.docsky.R;
import com.alvovan.docsky.Setting.SettingUnitActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class GlucoseAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<Glucose> mListData;
	private GlobalData mGD;
	private boolean mEnableDelete;

	public GlucoseAdapter(Activity activity, List<Glucose> data) {
		super();
		mActivity = activity;
		mListData = data;
		// Requires the application class to be GlobalData; otherwise the cast fails.
		mGD = (GlobalData) mActivity.getApplicationContext();
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Display bounds in mg/dL; the checks use the stored value before any conversion.
	 */
	public static final double MAX_VALUE = 600; 
	public static final double MIN_VALUE = 20; 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           
        View rowView = inflater.inflate(R.layout.glucose_item, parent, false);
        TextView txtViewDate = (TextView) rowView.findViewById(R.id.txtViewDate);
        
        String date = mListData.get(position).getDate();
        if (date != null) {
        	txtViewDate.setText(date);
        }
        TextView txtViewTime = (TextView) rowView.findViewById(R.id.txtViewTime);
        String time = mListData.get(position).getTime();
        if (time != null) {
            txtViewTime.setText(time);
        }
        TextView txtViewValue = (TextView) rowView.findViewById(R.id.txtViewValue);
        double value = mListData.get(position).getValue();
        String unit = null;
        TextView txtViewUnit = (TextView) rowView.findViewById(R.id.txtViewUnit);
        // Above 600 or below 0 shows HI, and 0 up to just under 20 shows LOW, so 650 gives HI and
        // 15 gives LOW; neither branch sets the unit view.
        if ((value > MAX_VALUE) || (value < 0)) {
    		txtViewValue.setText("HI");
        } else if (( value < MIN_VALUE) && (value >= 0)) {
        	txtViewValue.setText("LOW");
        } else {
	        if (mGD.getSettingGlucose() == SettingUnitActivity.GLUCOSE_MG) {
	            // The cast truncates, so 120.7 shows as 120.
	            txtViewValue.setText(String.valueOf((int) value));
	            unit = "mg/dL";
	        } else {
	        	unit = "mmol/L";
	        	// Converts mg/dL to mmol/L with a factor of 18. The US symbols keep a dot as the
	        	// decimal separator so parseDouble accepts the formatted text; for example 100
	        	// becomes 5.555... and then 5.6.
	        	value /= 18;
	    		DecimalFormat df = new DecimalFormat("##.0", new DecimalFormatSymbols(Locale.US));
	    		value = Double.parseDouble(df.format(value));
	            txtViewValue.setText(String.valueOf(value));
	        }
	        if (unit != null) {
	        	txtViewUnit.setText(unit);
	        }
        }

        return rowView;
	}
}
