/*
 * Builds a CSV export of the signed-in user's blood glucose readings, headed by personal details
 * read from shared preferences, and returns its file Uri. The constructor takes the application
 * context as GlobalData, which supplies the glucose unit setting and the user name used in the
 * query. makeAttachment parses the given timestamp and picks the unit string. It then queries the
 * provider, empties a cache subfolder and writes a header block, then one row per reading through
 * convertUnit. The list it returns holds the CSV Uri, or nothing when a write fails.
 */
package com.alvovan.docsky.Cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alvovan.docsky.Data.GlobalData;
import com.alvovan.docsky.Database.BloodGlucoseProvider;
import com.alvovan.docsky.R;
import com.alvovan.docsky.Setting.SettingUnitActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AttachmentMaker{
	private final String TAG = "AttachmentMaker";
	private GlobalData mGD;
	public static enum Type{ mgdl, mmoll };
	private static int sImageWidth  = 768;
	private static int sImageHeight = 1024;
	
	/**
	 * mDf reads the yyyyMMddHHmmss number, mDf2 supplies the yyyy-MM-dd end of the data range, and
	 * mDf3 names the file in yyyyMMdd_HHmm form.
	 */
	private SimpleDateFormat mDf = new SimpleDateFormat("yyyyMMddHHmmss");
	private SimpleDateFormat mDf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat mDf3 = new SimpleDateFormat("yyyyMMdd_HHmm");
	private Paint mPaint = new Paint();
	private Paint mPointPaint = new Paint();
	private Paint mLinePaint = new Paint();
	private Paint mUnitPaint = new Paint();
	
	public AttachmentMaker(Context c){
		// The cast requires the application object to be a GlobalData, or it throws
		// ClassCastException.
		mGD = (GlobalData)c.getApplicationContext();
		preSetPoints();
	}
	
	/**
	 * Sets up text sizes, anti-aliasing and stroke widths on the four Paint fields, once per
	 * instance.
	 */
	private void preSetPoints(){
		final int LEGEND_TEXT_SIZE = 30;
		final int UNIT_TEXT_SIZE = 26;
		
		mPaint.setTextSize(LEGEND_TEXT_SIZE);
		mPaint.setTextAlign(Paint.Align.LEFT);
		
		mUnitPaint.setTextSize(UNIT_TEXT_SIZE);
		mUnitPaint.setAntiAlias(true);  // set anti alias so it smooths
		mUnitPaint.setFlags(Paint.LINEAR_TEXT_FLAG);
		
		mPointPaint.setAntiAlias(true);
		mPointPaint.setStrokeWidth(10);
		
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(4);
	}
	
	/**
	 * current must be a yyyyMMddHHmmss number; only a single CSV Uri is returned, or none when the
	 * file could not be written.
	 */
	public ArrayList<Uri> makeAttachment(Context c, long current){
		ArrayList<Uri> filesUri = new ArrayList<Uri>();
		
		// Parsing and formatting in the same zone makes the file name and range end show the same
		// digits as current, whatever the device zone is.
		mDf.setTimeZone(TimeZone.getTimeZone("UTC"));
		mDf2.setTimeZone(TimeZone.getTimeZone("UTC"));
		mDf3.setTimeZone(TimeZone.getTimeZone("UTC"));
	    Date today;
	    try {
	    	
		    today = mDf.parse(Long.toString(current)); 		
		    
	    } catch (ParseException e) {
	        e.printStackTrace();
	        // A string the pattern cannot parse lands here, and the export is then dated with the
	        // current time.
	        today = new Date(); // sth wrong so we just get today
	    }
	    
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
	    int glucoseIdx = mGD.getSettingGlucose();
	    String gUnitStr ;
	    
	    // Any setting other than GLUCOSE_MG is treated as mmol/L; the string goes into the unit
	    // header and is compared in convertUnit, so it must stay exactly "mgdl" or "mmoll".
	    if(glucoseIdx == SettingUnitActivity.GLUCOSE_MG ){
	    	gUnitStr = "mgdl";
	    }else{
	    	gUnitStr = "mmoll";
	    }
	    
	    // get the signed-in user's data from db
	    Cursor cursor = c.getContentResolver().query(
				   BloodGlucoseProvider.CONTENT_URI,
				   null,
				   "userId = ?",
				   new String[] { String.valueOf(mGD.getUserName()) },
				   "measureDate DESC, measureTime DESC");
		
		// Emptying the folder on each call leaves only the newest export in it.
		File myDir = new File(c.getCacheDir(), "pbgm_tmp");
		if( myDir.exists()){
			// clean files
			File[] files = myDir.listFiles();
			for( File file:files){
				file.delete();
			}
		}else{
			myDir.mkdirs();
		}
		    	    
		// The file is named after the parsed time, as yyyyMMdd_HHmm_data.csv.
		String filePrefix2 = mDf3.format(today);		 
		String filePrefix3 = filePrefix2 + "_data.csv";
		File fileCSV;
		fileCSV = new File(myDir, filePrefix3);
		OutputStreamWriter csvWr = null;

		if (fileCSV.exists ())
			fileCSV.delete ();

		try {
			
			CharsetEncoder enc = Charset.forName("UTF-8").newEncoder();
			// Only the exact zh_TW locale switches to Big5, writing "?" for a character Big5 lacks;
			// every other locale, including other Chinese ones, writes UTF-8.
			if(Locale.getDefault().equals(Locale.TAIWAN)){
				enc = Charset.forName("Big5").newEncoder().onUnmappableCharacter(CodingErrorAction.REPLACE);
			}
			
			fileCSV.createNewFile();
			FileOutputStream fos = new FileOutputStream(fileCSV);
			csvWr = new OutputStreamWriter(fos, enc);
			
			if( csvWr != null ){
				
				// The personal details are one preference string split by SEPARATOR into first
				// name, last name, age, weight and height; a label whose field is missing is
				// written without a value. An empty preference still splits into one empty field,
				// so the first-name line then ends in a bare comma.
				String[] infos = sp.getString(PreferenceMgr.PERSONAL_INFO_TEXTVIEW_PREF, "").split(PreferenceMgr.SEPARATOR);
				// Gender and smoke use 0 for unset, which writes the label alone; 1 gives male or
				// yes, and any other positive value gives female or no.
				int gender = sp.getInt(PreferenceMgr.PERSONAL_INFO_GENDER_PREF, 0);
				int smoke = sp.getInt(PreferenceMgr.PERSONAL_INFO_SMOKE_PREF, 0);

				csvWr.append(c.getString(R.string.str_personal));
				csvWr.append('\n');
				
				csvWr.append(c.getString(R.string.str_first_name));
				if( infos.length > 0){
					csvWr.append(',');
					csvWr.append(infos[0]);
				}
				csvWr.append('\n');
				
				csvWr.append(c.getString(R.string.str_last_name));
				if( infos.length > 1){
					csvWr.append(',');
					csvWr.append(infos[1]);
				}
				csvWr.append('\n');
				
				csvWr.append(c.getString(R.string.str_age));
				if( infos.length > 2){
					csvWr.append(',');
					csvWr.append(infos[2]);
				}
				csvWr.append('\n');
				
				csvWr.append(c.getString(R.string.str_gender));
				if( gender > 0 ){
					csvWr.append(',');
					csvWr.append( c.getString((gender==1)?R.string.str_male:R.string.str_female) ); 
				}
				csvWr.append('\n');
				
				csvWr.append(c.getString(R.string.str_weight));
				if( infos.length > 3){
					String mStrWeightUnit;
					// The preference holds a string resource id, which is passed straight to
					// getString as the unit suffix.
					int resId = sp.getInt(PreferenceMgr.PREF_WEIGHT_UNIT, PreferenceMgr.RES_WEIGHT_UNIT_KG);
					
					mStrWeightUnit = c.getString(resId);
					csvWr.append(',');
					csvWr.append(infos[3]+mStrWeightUnit);
				}
				csvWr.append('\n');
				
				csvWr.append(c.getString(R.string.str_height));				
				if( infos.length > 4){				
					String mStrHeightUnit;
					int resId = sp.getInt(PreferenceMgr.PREF_HEIGHT_UNIT, PreferenceMgr.RES_HEIGHT_UNIT_FITIN);
					
					mStrHeightUnit = c.getString(resId);
					csvWr.append(',');
					csvWr.append(infos[4]+mStrHeightUnit);
				}
				csvWr.append('\n');
				
				
				// The diabetes type line is a label with no value.
				csvWr.append(c.getString(R.string.str_diabetes_type));
				csvWr.append('\n');

				csvWr.append(c.getString(R.string.str_smoke));
				if( smoke > 0){
					csvWr.append(',');
					csvWr.append( c.getString((smoke==1)?R.string.str_yes:R.string.str_no) );

				}
				csvWr.append('\n');
				// With rows newest first, moveToLast reaches the oldest reading for the range
				// start; the end is the day of current, not of the newest reading, cut from
				// "yyyy-MM-dd HH:mm" by substring(0, 10).
				if( cursor.getCount() > 0 ){
					String start, end;
					cursor.moveToFirst();
					int DateI = cursor.getColumnIndex("measureDate"); 
					cursor.moveToLast();
					start = cursor.getString(DateI);
					end = mDf2.format(today).substring(0, 10); // yyyy-MM-dd
					Log.d("test123", "start : " + start);
					Log.d("test123", "end : " + end);
					
					
					csvWr.append(c.getString(R.string.str_data_range));
					csvWr.append(',');
					csvWr.append(start + "~" + end);
					csvWr.append('\n');
					
				}
				
				String unitStrFor, unitStr;

				unitStrFor = c.getString(R.string.str_glucose_unit);
				// str_glucose_unit is a format string that takes the unit name.
				unitStr = String.format(unitStrFor, gUnitStr);
				
				
				csvWr.append(unitStr);
				csvWr.append('\n');

				Log.d("test123", "c.getString(R.string.str_table_title) : " + c.getString(R.string.str_table_title));
				csvWr.append(c.getString(R.string.str_table_title));
				
				csvWr.append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A file that could not be written is not handed on.
			cursor.close();
			// Returning an empty list is how the caller learns the export failed.
			return filesUri;
		}

		
		// Each row is date, time, value and a trailing comma. Readings come out newest first.
		if(cursor!=null && cursor.getCount()>0){
		      cursor.moveToFirst();
		      do {		    	  
		    	     	int valueI  = cursor.getColumnIndex("measureValue");
		    	     	int DateI  = cursor.getColumnIndex("measureDate");
		    	     	int TimeI  = cursor.getColumnIndex("measureTime");
		    	     	
		    	     	// The stored value is passed on unchanged; only the mmol/L branch of
		    	     	// convertUnit converts it.
		    	     	int value  = cursor.getInt(valueI);
		    	     	String date = cursor.getString(DateI);
		    	    	Log.d("test123", "date : " + date);
		    	    	String time = cursor.getString(TimeI);
		    	    	Log.d("test123", "time : " + time);

		    	     	try {
	
		    	     		csvWr.append(date);
	
		    	     		csvWr.append(',');
	
		    	     		csvWr.append(time);
	
		    	     		csvWr.append(',');
	
		    	     		csvWr.append(convertUnit(value, gUnitStr));
	
		    	     		csvWr.append(',');
	
		    	     		csvWr.append('\n');
		    	     	} catch (IOException e) {
		    	     		e.printStackTrace();
		    	     		cursor.close();
		    	     		return filesUri;
		    	     	}
	
	
		      }while(cursor.moveToNext());
		}
		// The cursor is closed before the writer is flushed and closed.
		cursor.close();
		try {
			 csvWr.flush();
			 csvWr.close();
		} catch (IOException e) {
			e.printStackTrace();
			return filesUri;
		}

		// Uri.fromFile gives a file: scheme Uri pointing into the app's cache folder.
		filesUri.add(Uri.fromFile(fileCSV));
		return filesUri;
		
	}
	
	
	
	
	/**
	 * mg/dL values are written as plain integers. mmol/L values go through Utils.convert and are
	 * formatted with a decimal point, whatever the locale, and at most one fraction digit, e.g.
	 * 5.56 becomes "5.6".
	 */
	private String convertUnit(int value, String unit){
		String vStr;

		if( unit.equals("mgdl") ){
			vStr = Long.toString(value);
		}else{
			float fv = Utils.convert(value);
			// Locale.US keeps the dot as decimal separator; the minimum fraction digit count stays
			// 0, so 7.0 prints as "7".
			NumberFormat nf = NumberFormat.getInstance(Locale.US);
			nf.setMaximumFractionDigits(1);
			vStr = nf.format(fv);
		}
		return vStr;
	}
	
	
	// data structure
	class ImageInfo{
		int contextLeft;
		int contextTop;
		int contextRight;
		int contextBottom;
		int legendAreaHeight;
		int perLegendHeight;
		int perLegendWidth;
		int titleAreaHeight;
		String titleFormat;
		protected long mRightBoundaryOfChart;
		
	}

}
