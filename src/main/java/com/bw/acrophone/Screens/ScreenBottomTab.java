package com.bw.acrophone.Screens;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.doubango.ngn.media.NgnMediaType;

/**
 * The dial bar at the bottom of a screen. Number fields of the screen hand it their typing, keys
 * and long presses: it keeps the number typed so far, dials it with the call key (or Enter), and
 * a long press on a field clears it.
 */
public class ScreenBottomTab implements TextWatcher, View.OnKeyListener, View.OnLongClickListener {

	private final BaseScreen mScreen;
	private String mNumber = "";

	public ScreenBottomTab(BaseScreen screen) {
		mScreen = screen;
	}

	/**
	 * The number typed so far, without spaces and separators.
	 */
	public String getNumber() {
		return mNumber;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		mNumber = normalize(s);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mNumber = normalize(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
		mNumber = normalize(s);
	}

	private static String normalize(CharSequence s) {
		return s == null ? "" : s.toString().replaceAll("[^0-9*#+]", "");
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_UP) {
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_ENTER) {
			if (v instanceof TextView) {
				mNumber = normalize(((TextView) v).getText());
			}
			if (mNumber.length() > 0) {
				return ScreenAV.makeCall(mNumber, NgnMediaType.Audio, mScreen);
			}
		}
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		if (v instanceof TextView) {
			((TextView) v).setText("");
			mNumber = "";
			return true;
		}
		return false;
	}
}
