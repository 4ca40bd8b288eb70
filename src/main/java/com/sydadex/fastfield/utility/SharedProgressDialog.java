/*
 * Keeps at most one ProgressDialog on screen. Showing first dismisses any dialog already open, and
 * hiding clears the reference, so a second hide does nothing.
 */
package com.sydadex.fastfield.utility;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one progress dialog of the app.
 */
public class SharedProgressDialog {
	private static final SharedProgressDialog sInstance = new SharedProgressDialog();

	private ProgressDialog mDialog;

	public static SharedProgressDialog getInstance() {
		return sInstance;
	}

	public void showProgress(Activity activity, String message) {
		hideProgress();
		mDialog = ProgressDialog.show(activity, null, message);
	}

	public void hideProgress() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
