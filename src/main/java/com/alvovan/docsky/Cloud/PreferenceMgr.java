/*
 * Gathers the key strings, defaults and resource ids for settings kept in the app's default
 * SharedPreferences, plus static helpers that read and write some of them. Every helper fetches
 * the default preferences from the given Context, so they all share one store. Setters write
 * through an Editor and commit, and getters fall back to a fixed default when the key was never
 * written. Document versions go through one private setter and getter pair keyed by the constant
 * passed in.
 */
package com.alvovan.docsky.Cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvovan.docsky.R;

public class PreferenceMgr {



    /**
     * These values are the stored key names, so changing a string orphans whatever was saved under
     * the old one, even where the string differs from the constant's name.
     */
    public static final String PREF_USER_SELECTED_PROFILE   = "pref_user_selected_profile";

    public static final String PREF_METER_SN                = "pref_meter_sn";
    public static final String PREF_METER_MODEL             = "pref_meter_model";

    public static final String PREF_PERSONAL_FIRST_NAME     = "pref_personal_first_name";
    public static final String PREF_PERSONAL_LAST_NAME      = "pref_personal_last_name";
    public static final String PREF_PERSONAL_GENDER         = "pref_personal_gender";

    public static final String PREF_PERSONAL_HEIGHT         = "pref_personal_height";
    public static final String PREF_PERSONAL_WEIGHT         = "pref_personal_weight";
    public static final String PREF_PERSONAL_AGE           = "pref_personal_age";


    public static final String PERSONAL_INFO_TEXTVIEW_PREF  = "personal_info_textview_pref";
    public static final String PERSONAL_INFO_GENDER_PREF    = "personal_info_gender_pref";
    public static final String PERSONAL_INFO_SMOKE_PREF     = "personal_info_smoke_pref";


    public static final String PREF_CUSTOM_CLOCK            = "pref_custom_clock";
    public static final String PREF_HEIGHT_UNIT             = "pref_height_unit";
    public static final String PREF_WEIGHT_UNIT             = "pref_weight_unit";

    public static final String PREF_GLUCOSE_UNIT     =  "pref_glucose_unit";
    public static final String PREF_DIABETES_TYPE           = "pref_diabetes_type";

    /**
     * Integer meter code, written and read by setMeterCode and getMeterCode below.
     */
    public static final String PREF_METER_CODE              = "pref_meter_code";
    public static final String PREF_METER_CODE_CARD         = "pref_meter_code_card";
    public static final String PREF_METER_FW_VER            = "pref_meter_fw_ver";
    public static final String PREF_STRIP_MODEL             = "pref_strip_model";

    public static final String PREF_COMPATIBLE_INFO_VER     = "pref_compatible_info_ver";
    public static final String PREF_SW_LICENSE              = "pref_sw_license";
    public static final String PREF_SW_LICENSE_VER          = "pref_sw_license_ver";

    public static final String PREF_DOCUMENT_AGREEMENT_VER      = "pref_document_agreement_ver";
    public static final String PREF_DOCUMENT_INSTRUCTION_VER    = "pref_document_instruction_ver";
    public static final String PREF_DOCUMENT_METER_ABOUT_VER    = "pref_document_meter_about_ver";
    public static final String PREF_DOCUMENT_APP_ABOUT_VER      = "pref_document_app_about_ver";
    public static final String PREF_DOCUMENT_COMPANY_ABOUT_VER  = "pref_document_compacy_about_ver";

    public static final String PREF_GLUCOSE_BEFORE_MEAL_H   = "pref_glucose_before_meal_high";
    public static final String PREF_GLUCOSE_BEFORE_MEAL_L   = "pref_glucose_before_meal_low";
    public static final String PREF_GLUCOSE_AFTER_MEAL_H   = "pref_glucose_after_meal_high";
    public static final String PREF_GLUCOSE_AFTER_MEAL_L   = "pref_glucose_after_meal_low";

    /**
     * Seven schedule slot keys, A to G, read together by getTimestamps.
     */
    public static final String PREF_SCHEDULE_A  = "pref_schedule_a";
    public static final String PREF_SCHEDULE_B  = "pref_schedule_b";
    public static final String PREF_SCHEDULE_C  = "pref_schedule_c";
    public static final String PREF_SCHEDULE_D  = "pref_schedule_d";
    public static final String PREF_SCHEDULE_E  = "pref_schedule_e";
    public static final String PREF_SCHEDULE_F  = "pref_schedule_f";
    public static final String PREF_SCHEDULE_G  = "pref_schedule_g";

    /**
     * HealthCloudActivity lists these five keys, in this order, in its pref array.
     */
    public static final String PREF_SERVER_1_INFO  = "pref_server_1_info";
    public static final String PREF_SERVER_2_INFO  = "pref_server_2_info";
    public static final String PREF_SERVER_3_INFO  = "pref_server_3_info";
    public static final String PREF_SERVER_4_INFO  = "pref_server_4_info";
    public static final String PREF_SERVER_5_INFO  = "pref_server_5_info";


    /**
     * These are string resource ids, not stored text, and must be resolved with Context.getString
     * before display.
     */
    public static final int    RES_TYPE_NONE  = R.string.str_none;
    public static final int    RES_TYPE_ONE  = R.string.str_type_one;
    public static final int    RES_TYPE_TWO  = R.string.str_type_two;
    public static final int    RES_GESTATIONAL_DIABETES  = R.string.str_gestational_diabetes;
    public static final int    RES_NON_DIABETES  = R.string.str_non_diabetes;

    /**
     * Plain strings rather than resource ids, unlike the weight and height unit constants below.
     */
    public static final String GLUCOSE_UNIT_MGDL = "mgdl";
    public static final String GLUCOSE_UNIT_MMOLL = "mmoll";

    public static final int       RES_WEIGHT_UNIT_KG  = R.string.str_weight_unit_kg;//记录是用 R.string
    public static final int       RES_WEIGHT_UNIT_LBS  = R.string.str_weight_unit_lbs;

    public static final int       RES_HEIGHT_UNIT_FITIN  = R.string.str_height_unit_fitin;
    public static final int       RES_HEIGHT_UNIT_CM  = R.string.str_height_unit_cm;

    /**
     * Holds one profile name, so any index other than 0 is out of range.
     */
    public static final String[] PROFILE_LIST                 = {"P1"};


    /**
     * Defaults for schedule slots A to G, rising from A to G; getTimestamps falls back to each one
     * separately.
     */
    public static final int    DEF_SCHEDULE_A  = 300;
    public static final int    DEF_SCHEDULE_B  = 420;
    public static final int    DEF_SCHEDULE_C  = 660;
    public static final int    DEF_SCHEDULE_D  = 780;
    public static final int    DEF_SCHEDULE_E  = 1020;
    public static final int    DEF_SCHEDULE_F  = 1140;
    public static final int    DEF_SCHEDULE_G  = 1320;


   /**
    * Default glucose limits, each low below its high: before a meal 70 to 130, after a meal 90 to
    * 180.
    */
   public static final int   DEF_GLUCOSE_BEFORE_MEAL_H = 130;
   public static final int   DEF_GLUCOSE_BEFORE_MEAL_L = 70;
   public static final int   DEF_GLUCOSE_AFTER_MEAL_H = 180;
   public static final int   DEF_GLUCOSE_AFTER_MEAL_L = 90;

  /**
   * Two adjacent ranges, 40 to 100 and 101 to 210, with no gap between them; every default low
   * (70, 90) falls in the first and every default high (130, 180) in the second.
   */
  public static final int   GLUCOSE_LOW_RANGE_L= 40;
  public static final int   GLUCOSE_LOW_RANGE_H= 100;
  public static final int   GLUCOSE_HIGH_RANGE_L = 101;
  public static final int   GLUCOSE_HIGH_RANGE_H = 210;

  /*
   * 如果要多個 preference 存放同種資料(目前是 server 1~5 的 list),建議用 SEPARATOR 來分割
   */
    public static final String SEPARATOR = ",@,";


    /**
     * Reads slots A to G into a fresh 7-element array in that order, each slot taking its saved
     * value or its own default. With nothing saved the result is 300, 420, 660, 780, 1020, 1140,
     * 1320. A value stored under one of these keys with a type other than int makes getInt throw
     * ClassCastException.
     */
    public static int[] getTimestamps(Context c){
        int []  timestamps = new int[7];
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        timestamps[0] = sp.getInt(PreferenceMgr.PREF_SCHEDULE_A, PreferenceMgr.DEF_SCHEDULE_A );
        timestamps[1] = sp.getInt(PreferenceMgr.PREF_SCHEDULE_B, PreferenceMgr.DEF_SCHEDULE_B );
        timestamps[2] = sp.getInt(PreferenceMgr.PREF_SCHEDULE_C, PreferenceMgr.DEF_SCHEDULE_C );
        timestamps[3] = sp.getInt(PreferenceMgr.PREF_SCHEDULE_D, PreferenceMgr.DEF_SCHEDULE_D );
        timestamps[4] = sp.getInt(PreferenceMgr.PREF_SCHEDULE_E, PreferenceMgr.DEF_SCHEDULE_E );
        timestamps[5] = sp.getInt(PreferenceMgr.PREF_SCHEDULE_F, PreferenceMgr.DEF_SCHEDULE_F );
        timestamps[6] = sp.getInt(PreferenceMgr.PREF_SCHEDULE_G, PreferenceMgr.DEF_SCHEDULE_G );

        return timestamps;
    }

    /**
     * Returns the result of commit: true once the value is written to storage, false if the write
     * failed.
     */
    public static boolean setMeterCode(Context context, int meterCode ){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_METER_CODE, meterCode);
        return editor.commit();
    }
    /**
     * Sentinel 255 for no saved code; a meter code of 255 saved by setMeterCode reads back the
     * same as none.
     */
    public static final int METER_CODE_NA = 0xFF;
    public static final int getMeterCode(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(PREF_METER_CODE, METER_CODE_NA);//类似keyvalue,pref_meter_code,没有就返回0xFF
    }

    /**
     * Stores under PREF_METER_MODEL, not PREF_METER_SN, and returns the commit result.
     */
    public static boolean setMeterName(Context context, String meterName ){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_METER_MODEL, meterName);
        return editor.commit();
    }
    /**
     * Returns an empty string when no name was saved.
     */
    public static final String getMeterName(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PREF_METER_MODEL, "");
    }

    /**
     * Same pattern as the meter name, under the strip model key; the getter below also falls back
     * to an empty string.
     */
    public static boolean setStripName(Context context, String stripName ){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_STRIP_MODEL, stripName);
        return editor.commit();
    }
    public static final String getStripName(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PREF_STRIP_MODEL, "");
    }

    public static final String METER_CODE_PREFIX = "#";
    public static final String METER_INFO_UNKNOW = "NA";

    /**
     * Shared by the six public setters below, which pass their own key and return void, so their
     * callers never see the commit result.
     */
    private static boolean setDocVer(Context context, String pref, long value ){//设置文档的版本
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(pref, value);
        return editor.commit();//提交,这个是同步,而apply()是异步不会等结果
    }
    public static void setDocAgreementVer(Context context, long value ) { setDocVer(context, PREF_DOCUMENT_AGREEMENT_VER, value); }
    public static void setDocInstructionVer(Context context, long value ) { setDocVer(context, PREF_DOCUMENT_INSTRUCTION_VER, value); }
    public static void setDocMeterAboutVer(Context context, long value ) { setDocVer(context, PREF_DOCUMENT_METER_ABOUT_VER, value); }
    public static void setDocAppAboutVer(Context context, long value ) { setDocVer(context, PREF_DOCUMENT_APP_ABOUT_VER, value); }
    public static void setDocCompanyAboutVer(Context context, long value ) { setDocVer(context, PREF_DOCUMENT_COMPANY_ABOUT_VER, value); }
    /**
     * Uses the compatibility info key, which lacks the DOCUMENT prefix but is stored the same way,
     * as a long.
     */
    public static void setDocCompatibilityVer(Context context, long value ) { setDocVer(context, PREF_COMPATIBLE_INFO_VER, value); }

    /**
     * Returns -1 when the key was never written; a saved -1 cannot be told apart from that.
     */
    private static final long getDocVer(Context context, String pref){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(pref, -1);
    }
    public static final long getDocAgreementVer(Context context) { return getDocVer(context, PREF_DOCUMENT_AGREEMENT_VER); }
    public static final long getDocInstructionVer(Context context) { return getDocVer(context, PREF_DOCUMENT_INSTRUCTION_VER); }
    public static final long getDocMeterAboutVer(Context context) { return getDocVer(context, PREF_DOCUMENT_METER_ABOUT_VER); }
    public static final long getDocAppAboutVer(Context context) { return getDocVer(context, PREF_DOCUMENT_APP_ABOUT_VER); }
    public static final long getDocCompanyAboutVer(Context context) { return getDocVer(context, PREF_DOCUMENT_COMPANY_ABOUT_VER); }
    public static final long getDocCompatibilityVer(Context context) { return getDocVer(context, PREF_COMPATIBLE_INFO_VER); }

    /**
     * Writes the license flag and commits; the commit result is dropped.
     */
    public static void setLicenseStatus( Context c, boolean isChecked )
    {
        SharedPreferences.Editor ed =
                PreferenceManager.getDefaultSharedPreferences(c).edit();
        ed.putBoolean(PREF_SW_LICENSE, isChecked);
        ed.commit();
    }

    /**
     * False until setLicenseStatus has stored true.
     */
    public static boolean getLicenseStatus( Context c )
    {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(PREF_SW_LICENSE, false);
    }

}
