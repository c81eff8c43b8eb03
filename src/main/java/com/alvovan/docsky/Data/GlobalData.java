/*
 * Application-wide state: keeps the logged-in user name in memory and stores the unit settings,
 * the Bluetooth address and name lists and the admin password in the default SharedPreferences.
 * onCreate starts Crashlytics through Fabric and opens the preferences, so every getter and setter
 * except the user-name pair needs it to have run first. The platform runs it before any activity,
 * and activities reach this object by casting getApplicationContext(). Setters write through an
 * Editor and commit() synchronously, and unset keys fall back to SettingUnitActivity constants or
 * the default password constant.
 */
package com.alvovan.docsky.Data;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.alvovan.docsky.Setting.SettingUnitActivity;

import io.fabric.sdk.android.Fabric;

/**
 * <pre>
 * GlobalData
 * 
 * public & global vars
 * 
 * </pre>
 */
public class GlobalData extends Application {

	/**
	 * admin account name<br>
	 */
	public static final String DEFAULT_ADMIN_ACCOUNT = "admin";
	private static final String DEFAULT_ADMIN_PASSWD = "11111";
	
	/**
	 * Preference keys; each unit setting is stored as an int index that callers compare against
	 * SettingUnitActivity constants such as GLUCOSE_MG.
	 */
	private static String SETTING_GLUCOSE = "setting.glucose";
	private static String SETTING_TEMP = "setting.temp";
	private static String SETTING_SCALE = "setting.scale";
	
	private static String BT_ADDRESS_GLUCOSE = "bt.address.glucose";
	private static String BT_NAME_GLUCOSE = "bt.name.glucose";


	private static String ADMIN_PASSWD = "admin.passwd";
	
	/**
	 * Held only in memory, so it is null until setUserName is called and is lost when the process
	 * restarts.
	 */
	private String mUserName;

	
	private SharedPreferences mSharePreference;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());
		mSharePreference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	}

	private void loadUseSettingPreference() {
		
	}

	/**
	 * login user name
	 * @return
	 */
	public String getUserName() {
		return mUserName;
	}
	
	public void setUserName(String name) {
		mUserName = name;
	}
	
	public int getSettingGlucose() {
		return mSharePreference.getInt(SETTING_GLUCOSE, SettingUnitActivity.GLUCOSE_MG);
	}

	public void setSettingGlucose(int index) {
		SharedPreferences.Editor prefEditor = mSharePreference.edit();
		prefEditor.putInt(SETTING_GLUCOSE, index);
		prefEditor.commit();
	}

	public int getSettingTemp() {
		return mSharePreference.getInt(SETTING_TEMP, SettingUnitActivity.TEMP_DEGREE_C);
	}

	public void setSettingTemp(int index) {
		SharedPreferences.Editor prefEditor = mSharePreference.edit();
		prefEditor.putInt(SETTING_TEMP, index);
		prefEditor.commit();
	}

	public int getSettingScale() {
		return mSharePreference.getInt(SETTING_SCALE, SettingUnitActivity.SCALE_KG);
	}

	public void setSettingScale(int index) {
		SharedPreferences.Editor prefEditor = mSharePreference.edit();
		prefEditor.putInt(SETTING_SCALE, index);
		prefEditor.commit();
	}
	
	/**
	 * Returns null when nothing is stored; otherwise splits the comma-joined text, and
	 * String.split drops the trailing empty piece, so "A,B," gives ["A","B"].
	 */
	public String[] getBTAddressGlucose() {
		String str = mSharePreference.getString(BT_ADDRESS_GLUCOSE, null);
		String[] list = null;
		if (str != null) {
			list = str.split(",");
		}
		return list;
	}
	
	/**
	 * Writes a comma after each entry, so entries must not contain commas. A null list stores
	 * null, which the SharedPreferences editor treats as removing the key, so the getter then
	 * returns null.
	 */
	public void setBTAddressGlucose(String[] list) {
		SharedPreferences.Editor prefEditor = mSharePreference.edit();
		String str = null;
		if (list != null)  {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < list.length; i++) {
				builder.append(list[i]).append(",");
			}
			str = builder.toString(); 
		}	
		prefEditor.putString(BT_ADDRESS_GLUCOSE, str);
		prefEditor.commit();
	}
	
	public String[] getBTNameGlucose() {
		String str = mSharePreference.getString(BT_NAME_GLUCOSE, null);
		String[] list = null;
		if (str != null) {
			list = str.split(",");
		}
		return list;
	}
	
	public void setBTNameGlucose(String[] list) {
		SharedPreferences.Editor prefEditor = mSharePreference.edit();
		String str = null;
		if (list != null)  {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < list.length; i++) {
				builder.append(list[i]).append(",");
			}
			str = builder.toString(); 
		}	
		prefEditor.putString(BT_NAME_GLUCOSE, str);
		prefEditor.commit();
	}
	
	public String getAdminPasswd() {
		// Falls back to DEFAULT_ADMIN_PASSWD until a password has been saved.
		return mSharePreference.getString(ADMIN_PASSWD, DEFAULT_ADMIN_PASSWD);
	}
	
	public void setAdminPasswd(String passwd) {
		SharedPreferences.Editor prefEditor = mSharePreference.edit();
		prefEditor.putString(ADMIN_PASSWD, passwd);
		prefEditor.commit();
	}
}
