package com.bw.acrophone.Utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up the keys of a dial pad.
 */
public class DialerUtils {

	/**
	 * Shows the digit and its letters on a dial pad key (its first and second text views), tags
	 * the key with its code (0-9, 10 for '*', 11 for '#') and sets what a press does.
	 */
	public static void setDialerTextButton(View button, String number, String letters, int tag,
			View.OnClickListener listener) {
		if (button == null) {
			return;
		}
		List<TextView> texts = new ArrayList<TextView>();
		collectTextViews(button, texts);
		if (texts.size() > 0) {
			texts.get(0).setText(number);
		}
		if (texts.size() > 1) {
			texts.get(1).setText(letters);
			texts.get(1).setVisibility(letters == null || letters.length() == 0 ? View.INVISIBLE : View.VISIBLE);
		}
		button.setTag(tag);
		button.setOnClickListener(listener);
	}

	private static void collectTextViews(View view, List<TextView> texts) {
		if (view instanceof TextView) {
			texts.add((TextView) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTextViews(group.getChildAt(i), texts);
			}
		}
	}
}
