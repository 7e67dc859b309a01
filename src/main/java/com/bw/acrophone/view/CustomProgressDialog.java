package com.bw.acrophone.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with a message, e.g. while logging in.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		this(context, null);
	}

	public CustomProgressDialog(Context context, String message) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setIndeterminate(true);
		if (message != null) {
			setMessage(message);
		}
	}
}
