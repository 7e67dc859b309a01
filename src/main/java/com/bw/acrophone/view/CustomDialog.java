/*
 * Builds a dialog whose layout is created in code. The Builder stores texts and listeners, and
 * create assembles a vertical layout with an optional title, an optional message and a row of
 * buttons, then sets it as the dialog's content. Each create call makes a new dialog, so one
 * Builder can produce several.
 */
package com.bw.acrophone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A question dialog: a title (and optional message) over a confirm and a cancel button. A button
 * tells its listener with BUTTON_POSITIVE or BUTTON_NEGATIVE and closes the dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context mContext;
		private String mTitle;
		private String mMessage;
		private String mPositiveText;
		private String mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		/**
		 * Resource-id overloads resolve the string at once through the builder's context, then
		 * behave like the String versions.
		 */
		public Builder setTitle(int titleId) {
			return setTitle(mContext.getString(titleId));
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(mContext.getString(messageId));
		}

		/**
		 * A null text leaves this button out of the dialog even when a listener is set.
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getString(textId), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getString(textId), listener);
		}

		private int dp(int value) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
					mContext.getResources().getDisplayMetrics());
		}

		private Button addButton(LinearLayout bar, String text, final CustomDialog dialog,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = new Button(mContext);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs first and may dismiss the dialog itself; the isShowing
					// check then avoids a second dismiss.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
			// Width 0 with weight 1 makes both buttons share the row equally, and a single button
			// takes the whole row.
			bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			return button;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(mContext);
			// Must run before setContentView, because a window feature can only be requested
			// before content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LinearLayout root = new LinearLayout(mContext);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(Color.WHITE);
			root.setPadding(dp(16), dp(16), dp(16), dp(8));

			// Title and message are added only when set, so a dialog without them starts directly
			// with the buttons.
			if (mTitle != null) {
				TextView title = new TextView(mContext);
				title.setText(mTitle);
				title.setTextColor(Color.BLACK);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				title.setGravity(Gravity.CENTER);
				title.setPadding(0, dp(8), 0, dp(16));
				root.addView(title);
			}
			if (mMessage != null) {
				TextView message = new TextView(mContext);
				message.setText(mMessage);
				message.setTextColor(Color.DKGRAY);
				message.setPadding(0, 0, 0, dp(16));
				root.addView(message);
			}

			LinearLayout bar = new LinearLayout(mContext);
			bar.setOrientation(LinearLayout.HORIZONTAL);
			// The positive button is added first, so it sits to the left of the negative one.
			if (mPositiveText != null) {
				addButton(bar, mPositiveText, dialog, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
			}
			if (mNegativeText != null) {
				addButton(bar, mNegativeText, dialog, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
			}
			root.addView(bar);

			dialog.setContentView(root);
			return dialog;
		}
	}
}
