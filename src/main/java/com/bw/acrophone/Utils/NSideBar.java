/*
 * Draws the letters in a column and maps a touch height to one of them. onDraw and letterAt work
 * out the same cell height and top offset, so a touch picks the letter drawn at that height.
 * mChoose holds the highlighted index. A touch moving to a new letter sets it, and a lift, a
 * cancel or a new set of letters clears it.
 */
package com.bw.acrophone.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index at the side of a contact list: touching or sliding over a letter tells the
 * listener the letter and shows it in the given text view (the big letter in the middle of the
 * list) until the finger is lifted. The letters are A-Z and # unless set.
 */
public class NSideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public static final String[] DEFAULT_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private String[] mLetters = DEFAULT_LETTERS;
	private OnTouchingLetterChangedListener mListener;
	private TextView mTextDialog;
	/**
	 * -1 means no letter is chosen. Any real index differs from it, so the first touch of a
	 * gesture always reports its letter.
	 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NSideBar(Context context) {
		this(context, null);
	}

	public NSideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NSideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Shows these letters instead (e.g. only those the list has); none brings back A-Z and #.
	 */
	public void setLetters(String[] letters) {
		// The old choice is dropped because its index may not exist in the new array.
		mLetters = letters == null || letters.length == 0 ? DEFAULT_LETTERS : letters;
		mChoose = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		float density = getResources().getDisplayMetrics().density;
		// Each letter gets an equal share of the height, capped at 20 dp. For example, 27 letters
		// in 810 px at density 2 get min(30, 40) = 30 px each.
		float singleHeight = Math.min((float) height / mLetters.length, 20 * density);
		// When the cap applies, the leftover space is split above and below the column. For
		// example, 27 letters at 40 px in 1200 px use 1080 px, so top = 60.
		float top = (height - singleHeight * mLetters.length) / 2;
		mPaint.setTextSize(Math.min(singleHeight * 0.8f, 13 * density));
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		for (int i = 0; i < mLetters.length; i++) {
			mPaint.setColor(i == mChoose ? Color.rgb(0x15, 0x65, 0xC0) : Color.DKGRAY);
			float x = width / 2f - mPaint.measureText(mLetters[i]) / 2f;
			float y = top + singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(mLetters[i], x, y, mPaint);
		}
	}

	private int letterAt(float y) {
		int height = getHeight();
		float density = getResources().getDisplayMetrics().density;
		float singleHeight = Math.min((float) height / mLetters.length, 20 * density);
		float top = (height - singleHeight * mLetters.length) / 2;
		// A touch above or below the column gives an index outside the array, and the clamp maps
		// it to the first or last letter. For example, with top 60 and cells of 40, y = 150 gives
		// (90 / 40) = 2, which is "C".
		int index = (int) ((y - top) / singleHeight);
		return Math.max(0, Math.min(mLetters.length - 1, index));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int index = letterAt(event.getY());
		switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setBackgroundColor(Color.TRANSPARENT);
				mChoose = -1;
				invalidate();
				if (mTextDialog != null) {
					mTextDialog.setVisibility(View.INVISIBLE);
				}
				break;
			// Down and move events land here. The listener and the big letter are only updated
			// when the finger enters a different cell, so sliding inside one cell does not repeat
			// the call.
			default:
				setBackgroundColor(Color.argb(0x30, 0, 0, 0));
				if (index != mChoose) {
					mChoose = index;
					if (mListener != null) {
						mListener.onTouchingLetterChanged(mLetters[index]);
					}
					if (mTextDialog != null) {
						mTextDialog.setText(mLetters[index]);
						mTextDialog.setVisibility(View.VISIBLE);
					}
					invalidate();
				}
				break;
		}
		// Every event is consumed, so the later moves and the lift of the same gesture keep coming
		// to this view.
		return true;
	}
}
