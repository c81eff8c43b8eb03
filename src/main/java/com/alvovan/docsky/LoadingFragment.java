/*
 * Shows a loading layout as a dialog and forwards its dismissal to one optional listener.
 * Cancelling a dialog also dismisses it, so the listener hears both.
 */
package com.alvovan.docsky;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A spinner dialog; its listener hears when it is dismissed or cancelled.
 */
public class LoadingFragment extends DialogFragment {

	private DialogInterface.OnDismissListener mOnDismissListener;

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mOnDismissListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because DialogFragment places the view in its dialog itself.
		return inflater.inflate(R.layout.loading_fragment, container, false);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// super runs first so the fragment's own dismissal handling finishes before the listener
		// reacts.
		super.onDismiss(dialog);
		if (mOnDismissListener != null) {
			mOnDismissListener.onDismiss(dialog);
		}
	}
}
