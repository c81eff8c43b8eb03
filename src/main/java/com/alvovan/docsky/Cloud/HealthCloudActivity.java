/*
 * Shows the health cloud screen. The back image closes the activity. init makes the activity
 * itself the click listener of the btnGoogleDrive view, and a click on it opens CloudUploadPage.
 * The application object is cast to GlobalData and kept in mGD.
 */
package com.alvovan.docsky.Cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alvovan.docsky.Data.GlobalData;
import com.alvovan.docsky.R;

public class HealthCloudActivity extends Activity implements View.OnClickListener {

    public static int GLUCOSE_MG = 0;
    public static int GLUCOSE_MMOL = 1;

    public static int TEMP_DEGREE_C = 0;
    public static int TEMP_DEGREE_F = 1;

    public static int SCALE_KG = 0;
    public static int SCALE_POUND = 1;

    private GlobalData mGD;

    View mServer1, mServer2, mServer3, mServer4, mServer5;

    String pref[] = {PreferenceMgr.PREF_SERVER_1_INFO, PreferenceMgr.PREF_SERVER_2_INFO, PreferenceMgr.PREF_SERVER_3_INFO, PreferenceMgr.PREF_SERVER_4_INFO, PreferenceMgr.PREF_SERVER_5_INFO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_cloud);

        // The cast works only when the app's application class is GlobalData; otherwise onCreate
        // throws ClassCastException.
        mGD = (GlobalData) getApplicationContext();

        ImageView back = (ImageView) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthCloudActivity.this.finish();
            }
        });
        // Runs after setContentView, since findViewById returns null before the layout is
        // inflated.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        mServer1 = findViewById(R.id.btnGoogleDrive);
        mServer1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is ignored, so any view given this listener opens the upload page.
        startActivity(new Intent(this, CloudUploadPage.class));
    }
}
