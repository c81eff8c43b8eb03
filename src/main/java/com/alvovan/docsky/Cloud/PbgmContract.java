/*
 * Names a provider table, its blood-sugar, type and time columns, and a content URI ending in that
 * table name; BaseColumns adds _ID and _COUNT, and the private constructor blocks instances.
 */
package com.alvovan.docsky.Cloud;

import android.net.Uri;
import android.provider.BaseColumns;

public class PbgmContract implements BaseColumns {


    public static final String TABLE_NAME = "information";
    public static final String COLUMNS_BLOOD_SUGAR = "blood_sugar";
    public static final String COLUMNS_TYPE = "type";
    public static final String COLUMNS_TIME = "time";
    public static final Uri PBGM_CONTENT_URI = Uri.parse("content://smartpbgm/information");

    private PbgmContract() {
    }
}
