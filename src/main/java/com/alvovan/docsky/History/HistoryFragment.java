/*
 * Shows the logged-in user's blood glucose history in a list. The tab icons for other measurement
 * types only empty the list and show a not-available toast. onCreateView inflates and keeps the
 * root view, and onActivityCreated then wires the back, calendar and tab buttons and opens the
 * glucose tab, which lists every record for the user newest first. The calendar button starts
 * CalenderActivity for a result, and a returned date reloads the list with only that day's
 * records. getListContent queries BloodGlucoseProvider through the ContentResolver, turns each
 * cursor row into a Glucose and hands a new GlucoseAdapter to the ListView.
 */
package com.alvovan.docsky.History;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alvovan.docsky.CalenderActivity;
import com.alvovan.docsky.Component.Glucose;
import com.alvovan.docsky.Data.GlobalData;
import com.alvovan.docsky.Database.BloodGlucoseProvider;
import com.alvovan.docsky.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass. Activities that contain this fragment
 * must implement the
 * {@link HistoryFragment.OnFragmentInteractionListener} interface to handle
 * interaction events. Use the {@link HistoryFragment#newInstance} factory
 * method to create an instance of this fragment.
 */
public class HistoryFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    
    ImageView back;
    ImageView calender;
    private View view;
    
    private OnFragmentInteractionListener mListener;
    private Activity mActivity;
    private GlobalData mGD;
    private ListView lv;
	private ImageView imgGlucose;
	private ImageView imgPressure;
    private ImageView imgSpo2;
    private ImageView imgThermometer;
    private ImageView imgScale;
    /**
     * Intent extra key for the date string returned by the calendar screen; onActivityResult reads
     * it into mCurrentDate.
     */
    public static final String CHOOSE_DATE = "chooseDate";
    /**
     * Date filter as text; changeTab resets it to today in yyyy-MM-dd form, and onActivityResult
     * replaces it with the picked date.
     */
    private String mCurrentDate = null;
    private GlucoseAdapter mAdapter;

    private static final int IDX_GLUCOSE = 0;
    private static final int IDX_PRESSURE= 1;
    private static final int IDX_SPO2 = 2;
    private static final int IDX_THERMOMETER = 3;
    private static final int IDX_SCALE = 4;

    
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HistoryFragment.
     */
    public static HistoryFragment newInstance(String param1, String param2) {
        // The arguments travel in a Bundle so the framework can restore them when it re-creates
        // the fragment through the empty constructor.
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public HistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        mActivity = getActivity();
        // Requires the application class to be GlobalData, which supplies the user name used to
        // filter records.
        mGD = (GlobalData) mActivity.getApplicationContext();
    }

    @Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    	// view is set by onCreateView, which the framework calls before onActivityCreated, so
    	// these lookups find the inflated layout.
    	back = (ImageView) view.findViewById(R.id.back);
    	back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
    	calender = (ImageView) view.findViewById(R.id.calender);
    	calender.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses request code 0; onActivityResult does not check the code and reacts to any
				// RESULT_OK.
				startActivityForResult(new Intent(getActivity(), CalenderActivity.class), 0);
			}
		});
        
    	lv = (ListView) view.findViewById(R.id.listView1);
    	imgGlucose = (ImageView) view.findViewById(R.id.imgGlucose);
    	imgGlucose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeTab(IDX_GLUCOSE);
			}
    	});
		imgPressure = (ImageView) view.findViewById(R.id.imgPressure);
		imgPressure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeTab(IDX_PRESSURE);
			}
		});
		imgSpo2 = (ImageView) view.findViewById(R.id.imgSpo2);
		imgSpo2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeTab(IDX_SPO2);
			}
		});
    	imgThermometer = (ImageView) view.findViewById(R.id.imgThermometer);
    	imgThermometer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeTab(IDX_THERMOMETER);
			}
		});
    	imgScale = (ImageView) view.findViewById(R.id.imgScale);
    	imgScale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeTab(IDX_SCALE);
			}
		});
		super.onActivityCreated(savedInstanceState);
		// Must come after every lookup above, since changeTab touches all the tab icons and the
		// list view; the screen therefore opens on the glucose tab with all dates listed.
		changeTab(IDX_GLUCOSE);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_history, container, false);

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Expects the result intent to carry a CHOOSE_DATE string; getListContent(false) then
			// filters the list to that single date.
			mCurrentDate = (String) data.getExtras().get(CHOOSE_DATE);
			getListContent(false);
		}
	}

    private void changeTab(int index) {
		// SimpleDateFormat uses the device's default time zone, so "today" is the local date.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		mCurrentDate = dateFormat.format(date);

    	imgGlucose.setSelected(index == IDX_GLUCOSE);
    	imgPressure.setSelected(index == IDX_PRESSURE);
    	imgSpo2.setSelected(index == IDX_SPO2);
    	imgThermometer.setSelected(index == IDX_THERMOMETER);
    	imgScale.setSelected(index == IDX_SCALE);
    	
    	// Only glucose has data; every other tab removes the adapter, so the list is empty.
    	switch (index) {
    	case IDX_GLUCOSE:
    		getListContent(true);
    		break;
    	default:
    		lv.setAdapter(null);
    		break;
    	}
    	
    	if (index != IDX_GLUCOSE) {
            int strId = R.string.feature_not_available;
            Toast.makeText(mActivity,
                    getResources().getString(strId), Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * With clear set to true, lists all of the user's records sorted by date and then time, newest
     * first; with false, it adds a measureDate filter and sorts that day by time only.
     */
    private void getListContent(boolean clear) {
    	List<Glucose> mGlucoseList = new ArrayList<Glucose>();

    	if (mCurrentDate == null) {
    		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    		Date date = new Date();
    		mCurrentDate = dateFormat.format(date);
    	}
    	
    	String clause = "";
    	String sortOrder = "measureDate DESC, measureTime DESC";
    	if (!clear) {
    		// sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so
    		// ab'c becomes 'ab''c'. The match is on exact text, so the stored date must use the
    		// same form.
    		clause += " AND measureDate = " + DatabaseUtils.sqlEscapeString(mCurrentDate);
        	sortOrder = "measureTime DESC";
    	}

    	ContentResolver cr = mActivity.getContentResolver();
    	// String.valueOf turns a null user name into the text null, so the query still runs and
    	// matches userId 'null'.
    	String selection = "userId = " + DatabaseUtils.sqlEscapeString(String.valueOf(mGD.getUserName())) + clause;     
        // With a null projection the provider returns all its columns, and the loop below reads
        // date, time and value at positions 2, 3 and 4, so it depends on the provider's column
        // order.
        Cursor c = cr.query(BloodGlucoseProvider.CONTENT_URI,
                null,
                selection, 
                null,
                sortOrder);

        int count = c.getCount();
        if (count > 0) { //不小於1，繼續取資料
	        if (c.moveToFirst()){
	            do {
	                String date = c.getString(2);
	                String time = c.getString(3);
	                double value = c.getDouble(4);
	                Glucose glucose = new Glucose(date, time, value);
	                mGlucoseList.add(glucose);
	            } while (c.moveToNext());
	        }
        }
	    c.close(); 
        
    	// Each load builds a new adapter over a new list instead of updating the old one.
    	mAdapter = new GlucoseAdapter(mActivity, mGlucoseList);

	    lv.setAdapter(mAdapter);
    }
}
