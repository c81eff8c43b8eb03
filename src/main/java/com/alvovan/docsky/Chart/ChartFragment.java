/*
 * Shows one day of the current user's blood glucose readings as a line chart, with five tab icons
 * of which only the glucose tab has content. After onCreateView inflates the layout,
 * onActivityCreated binds the icons and the calendar icon, then opens the glucose tab. changeTab
 * stores the tab index and, for glucose, asks getChartContent for the newest date that has
 * readings. A date picked in the calendar activity comes back through onActivityResult, which
 * reloads that date without the newest-date search. getChartContent reads the readings from the
 * content provider and hands them to setData, which fills the chart that displayChart has just
 * created.
 */
package com.alvovan.docsky.Chart;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.alvovan.docsky.CalenderActivity;
import com.alvovan.docsky.Data.GlobalData;
import com.alvovan.docsky.Database.BloodGlucoseProvider;
import com.alvovan.docsky.History.HistoryFragment;
import com.alvovan.docsky.MainActivity;
import com.alvovan.docsky.R;
import com.alvovan.docsky.Setting.SettingUnitActivity;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ChartFragment extends Fragment
{

  /**
   * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
   */
  private static final String ARG_PARAM1  = "param1";

  private static final String ARG_PARAM2  = "param2";

  /**
   * Application object, cast in onCreate; supplies the user name for queries and the glucose unit
   * setting.
   */
  private GlobalData          mGD;

  /**
   * Selected tab, one of the IDX_ values; onActivityResult reloads the chart only when this is
   * IDX_GLUCOSE.
   */
  private int                 mTabIdx     = 0;

  private final static int    IDX_GLUCOSE = 0;

  private final static int    IDX_PRESSURE = 1;

  private final static int   IDX_SPO2 = 2;

  private final static int   IDX_THERMOMETER = 3;

  private final static int   IDX_SCALE = 4;

  /**
   * At most this many readings are plotted; setData makes 16 x labels (0 through 15) and places
   * points at indexes 1 through 15.
   */
  private final static int    MAX_DISPLAY_NUMBER   = 15;

  /**
   * Top of the y-axis when readings are shown in mmol/L; MG_CHART_MAX is the top for mg/dL.
   */
  private final static int    MMOL_CHART_MAX   = 35;

  private final static int    MG_CHART_MAX     = 600;

  /**
   * Y-axis label texts; changeTab picks UNIT_MG or UNIT_MMOL from the glucose unit setting.
   */
  public final static String  UNIT_MMOL        = "mmol/L";

  public final static String  UNIT_MG          = "mg/dL";

  public final static String  UNIT_DEGREE_C    = "\u00b0C";

  public final static String  UNIT_DEGREE_F    = "\u00b0F";

  public final static String  UNIT_POUND       = "Pound";

  public final static String  UNIT_KG          = "Kg";

  /**
   * Holder for the chart; displayChart empties it before adding a chart, so it has at most one
   * child.
   */
  private LinearLayout           layoutChart;
  private Activity            mActivity;

  /**
   * Replaced by a new instance on each displayChart(true); setData styles whichever instance is
   * current.
   */
  private LineChart           mLineChart;

  private ImageView imgGlucose;
  private ImageView imgPressure;
  private ImageView imgSpo2;
  private ImageView imgThermometer;
  private ImageView imgScale;

  private TextView txtViewCurrentDate;
  private TextView txtViewUnitY;
  private TextView txtViewUnitX;
  ImageView calender;
  private View view;

  /**
   * Static, so every instance shares it; holds a yyyy-MM-dd string used as the measureDate filter,
   * and onCreate resets it.
   */
  private static String       mCurrentDate = null;

  private String              mParam1;

  private String              mParam2;

  /**
   * Set in onAttach and cleared in onDetach; onButtonPressed checks it for null.
   */
  private OnFragmentInteractionListener mListener;


  /**
   * Factory that passes the two strings as arguments, so onCreate can restore them.
   */
  public static ChartFragment newInstance(String param1, String param2)
  {
    ChartFragment fragment = new ChartFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, param1);
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
  }

  public ChartFragment()
  {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (getArguments() != null)
    {
      mParam1 = getArguments().getString(ARG_PARAM1);
      mParam2 = getArguments().getString(ARG_PARAM2);
    }

    mActivity = getActivity();
    // Needs the application class to be GlobalData, or the cast throws ClassCastException.
    mGD = (GlobalData) mActivity.getApplicationContext();

    /* Set current date to null */
    mCurrentDate = null;
   
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState)
  {
    // view comes from onCreateView, which runs before this callback, so the lookups find the
    // inflated layout.
    calender=(ImageView)view.findViewById(R.id.calender);
    calender.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), CalenderActivity.class);
        // The picked date comes back in onActivityResult; request code 0 is not checked there.
        startActivityForResult(intent, 0);
      }
    });
    imgGlucose = (ImageView)view.findViewById(R.id.imgGlucose);
    imgGlucose.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        /* Show the content for blood glucose */
        changeTab(IDX_GLUCOSE);
      }
    });

    imgPressure = (ImageView)view.findViewById(R.id.imgPressure);
    imgPressure.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        /* Show the content for blood pressure */
        changeTab(IDX_PRESSURE);
      }
    });

    imgSpo2 = (ImageView)view.findViewById(R.id.imgSpo2);
    imgSpo2.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        /* Show the content for SpO2 */
        changeTab(IDX_SPO2);
      }
    });

    imgThermometer = (ImageView)view.findViewById(R.id.imgThermometer);
    imgThermometer.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        /* Show the content for body temperature */
        changeTab(IDX_THERMOMETER);
      }
    });

    imgScale = (ImageView)view.findViewById(R.id.imgScale);
    imgScale.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        /* Show the content for body weight */
        changeTab(IDX_SCALE);
      }
    });

    layoutChart = (LinearLayout) view.findViewById(R.id.layoutChart);

    txtViewCurrentDate = (TextView)view.findViewById(R.id.txtViewCurrentDate);
    txtViewUnitY = (TextView)view.findViewById(R.id.txtViewUnitY);
    txtViewUnitX = (TextView)view.findViewById(R.id.txtViewUnitX);
    // The views must be bound before changeTab runs, because it changes their state and
    // visibility.
    super.onActivityCreated(savedInstanceState);

    /* Show default data */
    changeTab(IDX_GLUCOSE);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Inflate the layout for this fragment
    view = inflater.inflate(R.layout.fragment_chart, container, false);
    return view;
  }

  /**
   * Forwards the uri to the host activity, but only while the fragment is attached.
   */
  public void onButtonPressed(Uri uri)
  {
    if (mListener != null)
    {
      mListener.onFragmentInteraction(uri);
    }
  }


  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    try
    {
      // The host activity must implement the listener; otherwise the exception is rethrown with a
      // message naming that activity.
      mListener = (OnFragmentInteractionListener) activity;
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    mListener = null;
  }

  public interface OnFragmentInteractionListener
  {
    public void onFragmentInteraction(Uri uri);
  }

  /*
   * Handle the date chosen in the calendar activity
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Cancelled picks leave the date and the chart unchanged; on success the extras are read
    // without a null check.
    if (resultCode == Activity.RESULT_OK)
    {
      mCurrentDate = (String) data.getExtras().get(HistoryFragment.CHOOSE_DATE);

      /* Display the data on the specific tab */
      if (mTabIdx == IDX_GLUCOSE)
      {
        // Rebuilds the chart for the picked date; the y unit label keeps the text changeTab set.
        displayChart(true);
        txtViewCurrentDate.setVisibility(View.VISIBLE);
        txtViewUnitY.setVisibility(View.VISIBLE);
        txtViewUnitX.setVisibility(View.VISIBLE);
        getChartContent(false);
      }
      else
      {
        // On the other tabs a picked date only clears the chart.
        displayChart(false);
      }
    }
  }

  /**
   * Switching tabs always resets the date to today first; the glucose path then replaces it with
   * the newest date that has readings.
   */
  private void changeTab(int index)
  {
    /* Get current date */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    Date date = new Date();
    mCurrentDate = dateFormat.format(date);

    /* Hold the tab index */
    mTabIdx = index;

    /* Set the status of the icon */
    imgGlucose.setSelected((index == IDX_GLUCOSE));
    // Exactly one icon ends up selected, since each compares against its own index.
    imgPressure.setSelected((index == IDX_PRESSURE));
    imgSpo2.setSelected((index == IDX_SPO2));
    imgThermometer.setSelected((index == IDX_THERMOMETER));
    imgScale.setSelected((index == IDX_SCALE));

    if (index == IDX_GLUCOSE)
    {
      displayChart(true);

      txtViewCurrentDate.setVisibility(View.VISIBLE);
      txtViewUnitY.setVisibility(View.VISIBLE);
      txtViewUnitX.setVisibility(View.VISIBLE);
      
      /* Set the unit of Y-axis */
      if (mGD.getSettingGlucose() == SettingUnitActivity.GLUCOSE_MG)
      {
        // GLUCOSE_MG shows mg/dL; any other setting value falls through to mmol/L.
        txtViewUnitY.setText(UNIT_MG);
      }
      else
      {
        txtViewUnitY.setText(UNIT_MMOL);
      }
      
      // true makes getChartContent look up the newest date with data instead of keeping today's
      // date.
      getChartContent(true);
    }
    else
    {
      /* Hide the chart */
      displayChart(false);

      txtViewCurrentDate.setVisibility(View.GONE);
      txtViewUnitY.setVisibility(View.GONE);
      txtViewUnitX.setVisibility(View.GONE);
    }

    // Every tab except glucose shows this toast each time it is picked.
    if(index != IDX_GLUCOSE) {
      /* Show the message for feature not available */
      int msgId = R.string.feature_not_available;
      Toast.makeText(mActivity, getResources().getString(msgId), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * With getLatest true it first finds the date to show; with false it uses mCurrentDate as it
   * stands. Without a matching record it hides the chart and its labels.
   */
  private void getChartContent(boolean getLatest)
  {
    /* Prepare the glucose value list */
    List<Double> mGlucoseValueList = new ArrayList<Double>();

    /* Get the content resolver */
    ContentResolver contentResolver = mActivity.getContentResolver();

    /* Function variable */
    Cursor cursor;
    int recordCount = 0;
    double measureValue = 0.0;

    /* Get the latest date with glucose values */
    if (getLatest == true)
    {
      // Both bounds are exclusive and are concatenated into the SQL; only the user name is passed
      // as a bound argument.
      String strWhere = "userId = ? AND measureValue > " + MainActivity.MIN_VALUE + " AND measureValue < " + MainActivity.MAX_VALUE;
      String[] whereArgs = new String[] { String.valueOf(mGD.getUserName()) };
      String order = "measureDate DESC";
      cursor = contentResolver.query(BloodGlucoseProvider.CONTENT_URI, null, strWhere, whereArgs, order);
      recordCount = cursor.getCount();
      // With no valid reading for this user, it hides everything and returns before any date is
      // shown.
      if (recordCount <= 0)
      {
        /* Close cursor */
        cursor.close();

        /* Hide the chart */
        displayChart(false);

        txtViewCurrentDate.setVisibility(View.GONE);
        txtViewUnitY.setVisibility(View.GONE);
        txtViewUnitX.setVisibility(View.GONE);

        /* No record, return directly */
        return;
      }

      /* Set the current date */
      if (cursor.moveToFirst())
      {
        // Sorted by measureDate descending, so column index 2 of the first row is taken as the
        // newest date.
        mCurrentDate = cursor.getString(2);
      }

      /* Close cursor */
      cursor.close();
    }

    /* Set current date on view */
    txtViewCurrentDate.setText(mCurrentDate);

    /* Get blood glucose content */
    String strWhere = "userId = ? AND measureDate = ? AND measureValue > " + MainActivity.MIN_VALUE
        + " AND measureValue < " + MainActivity.MAX_VALUE;
    // The date must equal the stored string exactly, so mCurrentDate has to use the same format as
    // measureDate.
    String[] whereArgs = new String[] { String.valueOf(mGD.getUserName()), String.valueOf(mCurrentDate) };
    // Ascending time order, so the points run in time order from left to right and any cut at
    // MAX_DISPLAY_NUMBER keeps the earliest readings.
    String order = "measureTime";

    /* Get all the content */
    cursor = contentResolver.query(BloodGlucoseProvider.CONTENT_URI, null, strWhere, whereArgs, order);

    /* Get record count */
    recordCount = cursor.getCount();

    /* Read out all the record */
    if (recordCount > 0)
    {

      /* Get all the record */
      if (cursor.moveToFirst()) {
        // Column index 4 is read as the reading; setData treats these values as mg/dL.
        do
        {
          /* Get the value */
          measureValue = cursor.getDouble(4);

          /* Add the value to the list */
          mGlucoseValueList.add(measureValue);
        }
        while (cursor.moveToNext()); // Move to next row
      }

      /* set the data to display */
      setData(mGlucoseValueList);

      /* Close cursor */
      cursor.close();
    }
    else
    {
      /* Close cursor */
      cursor.close();

      /* Hide the chart */
      displayChart(false);

      txtViewCurrentDate.setVisibility(View.GONE);
      txtViewUnitY.setVisibility(View.GONE);
      txtViewUnitX.setVisibility(View.GONE);
    }
  }

  /**
   * Builds a single left-axis line from valueList and applies fixed axis styling; mLineChart must
   * already exist.
   */
  private void setData(List<Double> valueList)
  {

    /* Set the label for X-axis */
    ArrayList<String> xVals = new ArrayList<String>();

    /* Set x values (value from 0 to MAX_DISPLAY_NUMBER) */
    for (int i = 0; i <= MAX_DISPLAY_NUMBER; i++)
    {
      xVals.add("" + i);
    }

    /* Function value */
    Double measureValue;
    // Starts at 1, so x index 0 keeps a label but no point; with 20 readings only the first 15 get
    // entries.
    int measureIdx = 1;
    ArrayList<Entry> yVals1 = new ArrayList<Entry>();

    /* Set y value (glucose value) */
    for (Iterator<Double> measureIt = valueList.iterator(); measureIt.hasNext() && measureIdx <= MAX_DISPLAY_NUMBER; )
    {
      /* Get the glucose value */
      measureValue = measureIt.next();

      /* Transform the unit if is not MG/DL */
      if (mGD.getSettingGlucose() != SettingUnitActivity.GLUCOSE_MG)
      {
        /* Calculate the data in mmol/L */
        measureValue = measureValue / 18.0;

        /* Only use one digit to represent the data and round the value */
        DecimalFormat df = new DecimalFormat("##.0", new DecimalFormatSymbols(Locale.US));
        // Divides by 18 and rounds to one decimal; 100 mg/dL gives 5.555…, formatted as "5.6" and
        // parsed back to 5.6. Locale.US keeps '.' as the separator so parseDouble accepts the
        // string.
        String tmpData = df.format(measureValue);
        measureValue = Double.parseDouble(tmpData);
      }

      /* Add the data */
      yVals1.add(new Entry(Float.parseFloat("" + measureValue), measureIdx++));
    }

    /* Chart line */
    LineDataSet set1 = new LineDataSet(yVals1, "Glucose");
    // Plotted against the left axis, the only axis left enabled below.
    set1.setAxisDependency(YAxis.AxisDependency.LEFT);
    set1.setColor(Color.rgb(17, 116, 116));
    set1.setCircleColor(Color.BLACK);
    set1.setLineWidth(2f);
    set1.setCircleSize(3f);
    set1.setFillAlpha(65);
    set1.setFillColor(Color.BLACK);
    set1.setDrawCircleHole(false);

    ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
    dataSets.add(set1); // add the datasets

    // create a data object with the datasets
    LineData data = new LineData(xVals, dataSets);

    // set data
    data.setValueTextColor(Color.TRANSPARENT);
    data.setValueTextSize(9f);
    // Value labels are drawn transparent, so only the line and its circles are visible.
    mLineChart.setData(data);

    /* Set description */
    mLineChart.setDescription("");

    YAxis leftAxis = mLineChart.getAxisLeft();
    // Left-axis labels are truncated to whole numbers, so 5.6 shows as "5".
    leftAxis.setValueFormatter(new ValueFormatter(){

      @Override
      public String getFormattedValue(float v)
      {
        return String.valueOf((int) Math.floor(v)) ;
      }
    });


    /* To check for the maximum value */
    float chartMaxValue;
    // The axis top follows the same unit setting as the values: 600 for mg/dL, otherwise 35.
    if (mGD.getSettingGlucose() == SettingUnitActivity.GLUCOSE_MG)
    {
      chartMaxValue = MG_CHART_MAX;
    }
    else
    {
      chartMaxValue = MMOL_CHART_MAX;
    }

    /* Set the axis property */
     leftAxis.setAxisMaxValue(chartMaxValue);
     // The axis starts at zero, so the scale stays the same from day to day.
     leftAxis.setAxisMinValue(0f);
     leftAxis.setAxisLineWidth(2f);
     leftAxis.setAxisLineColor(Color.BLACK);
     leftAxis.setDrawGridLines(false);
    // Right axis is turned off, so only the left axis carries labels.
    YAxis rightAxis = mLineChart.getAxisRight();
    rightAxis.setEnabled(false);


    /* Disable touch to over view */
    mLineChart.setTouchEnabled(false);

    XAxis xAxis = mLineChart.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    // The 0–15 index labels built in setData are never drawn; the x axis only shows its line.
    xAxis.setDrawLabels(false);
    xAxis.setDrawGridLines(false);
    xAxis.setAxisLineWidth(2f);
    xAxis.setAxisLineColor(Color.BLACK);

    /* Hide the legend */
     Legend l = mLineChart.getLegend();
     // Legend is hidden, so the "Glucose" label on the data set is not shown.
     l.setEnabled(false);


  }

  /**
   * true builds a fresh LineChart and swaps it in as the only child; false just removes the chart,
   * so a later setData needs a prior call with true.
   */
  private void displayChart(boolean bShow)
  {
    if (bShow == true)
    {
      /* Create new chart */
      mLineChart = new LineChart(getActivity());
      
      /* Clear all views */
      layoutChart.removeAllViews();
      
      /* Add the new chart */
      layoutChart.addView(mLineChart);
    }
    else
    {
      /* Clear all views */
      layoutChart.removeAllViews();
    }
  }

}
