/*
 * Compound button inflated from the def_button layout, whose label, optional icon and background
 * come from DefButton styled attributes. It keeps an enabled flag and swaps the layout background
 * between the enabled drawable (or the shape_blue fallback) and the disabled drawable when
 * changeBtnStatus flips that flag.
 */
package com.bw.acrophone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bw.acrophone.R;

public class DefButton extends LinearLayout {
	private LinearLayout btnLayout;
	private TextView btnText;
	private ImageView btnImage;
	private boolean enabled;
	private Drawable enabledDrawable, disabledDrawable;

	public DefButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.def_button, this, true);
		btnLayout = (LinearLayout) this
				.findViewById(R.id.def_btn_layout);
		btnText = (TextView) this
				.findViewById(R.id.def_btn_text);
		btnImage = (ImageView) this
				.findViewById(R.id.def_btn_image);

		// Attributes: 0 text, 1 image, 2 enabled background, 3 disabled background
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DefButton);
		CharSequence s = a.getText(0);
		if (s != null && btnText != null) {
			btnText.setText(s);
		}

		Drawable drawable = a.getDrawable(1);
		if (drawable != null) {
			if (btnImage != null) {
				btnImage.setBackgroundDrawable(drawable);
			}
		} else {
			if (btnImage != null) {
				// Without an image attribute the icon view is taken out of the layout, leaving
				// only the text.
				btnImage.setVisibility(View.GONE);
			}
		}
		enabledDrawable = a.getDrawable(2);
		disabledDrawable = a.getDrawable(3);
		// A disabled background in the attributes makes the button start disabled; otherwise it
		// starts enabled.
		if (disabledDrawable != null) {
			this.enabled = false;
			if (btnLayout != null) {
				btnLayout.setBackgroundDrawable(disabledDrawable);
			}
		} else {
			this.enabled = true;
			if (enabledDrawable != null) {
				if (btnLayout != null) {
					btnLayout.setBackgroundDrawable(enabledDrawable);
				}
			} else {
				if (btnLayout != null) {
					btnLayout.setBackgroundResource(R.drawable.shape_blue);
				}
			}
		}
		a.recycle();
	}

	/**
	 * Inflates nothing, so the three child views stay null and the null checks turn
	 * changeBtnStatus and changeBtnText into no-ops apart from the flag.
	 */
	public DefButton(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {

	}

	public boolean getStatus() {
		return this.enabled;
	}

	public void changeBtnStatus(boolean enabled) {
		// Backgrounds change only on a real transition; disabling with no disabled drawable passes
		// null and clears the background.
		if (enabled && !this.enabled) {
			if (enabledDrawable != null) {
				if (btnLayout != null) {
					btnLayout.setBackgroundDrawable(enabledDrawable);
				}
			} else {
				if (btnLayout != null) {
					btnLayout.setBackgroundResource(R.drawable.shape_blue);
				}
			}
		} else if (!enabled && this.enabled) {
			if (btnLayout != null) {
				btnLayout.setBackgroundDrawable(disabledDrawable);
			}
		}
		// Stored even when no transition happened, so getStatus reports the last requested state.
		this.enabled = enabled;
	}
	
	public void changeBtnText(String text){
		if(btnText != null){
			btnText.setText(text);
		}
	}

}
