/*
 * Chooses the history or chart fragment from the launch intent and adds it to the activity's
 * content view. It has no layout of its own. It takes the fragments' interaction callbacks and
 * ignores them.
 */
package com.alvovan.docsky;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alvovan.docsky.Chart.ChartFragment;
import com.alvovan.docsky.History.HistoryFragment;

/**
 * Hosts the history or the chart fragment, as EXTRA_TAB says.
 */
public class TabActivity extends FragmentActivity implements HistoryFragment.OnFragmentInteractionListener,
		ChartFragment.OnFragmentInteractionListener {

	public static final String EXTRA_TAB = "tab";
	public static final int TAB_HISTORY = 0;
	public static final int TAB_CHART = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added only on first creation. After a recreation the fragment manager
		// restores it, and adding another would stack two.
		if (savedInstanceState == null) {
			// A missing extra, or any value other than TAB_CHART (such as 5), gives history.
			Fragment fragment = getIntent().getIntExtra(EXTRA_TAB, TAB_HISTORY) == TAB_CHART
					? new ChartFragment() : new HistoryFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
	}
}
