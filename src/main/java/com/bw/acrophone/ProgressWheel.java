/*
 * Draws a square ring centred in the view's padded area: a light gray full circle, then a blue arc
 * from the top, clockwise, spanning mProgress degrees, with the whole-number percentage centred
 * inside. Every change to the progress calls invalidate so the view redraws, and all changes
 * except resetCount pass through setProgress's clamp.
 */
package com.bw.acrophone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress, measured in degrees (0..360), with the
 * percentage in its middle.
 */
public class ProgressWheel extends View {
	public static final int FULL = 360;

	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private int mProgress = 0;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(8 * density);
		mRimPaint.setColor(Color.LTGRAY);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(8 * density);
		mBarPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextSize(16 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Empties the wheel.
	 */
	public void resetCount() {
		mProgress = 0;
		invalidate();
	}

	/**
	 * Sets the progress in degrees, 360 being complete.
	 */
	public void setProgress(int degrees) {
		// Clamps the value to 0..360, e.g. 400 becomes 360 and -5 becomes 0, so repeated
		// incrementProgress calls stop at 360.
		mProgress = Math.max(0, Math.min(FULL, degrees));
		invalidate();
	}

	/**
	 * Advances the progress by one degree.
	 */
	public void incrementProgress() {
		setProgress(mProgress + 1);
	}

	public int getProgress() {
		return mProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is drawn centred on the oval's edge, so insetting by half its width keeps the
		// whole ring inside the square.
		float inset = mRimPaint.getStrokeWidth() / 2;
		// The square's side is the smaller padded dimension, and the larger one is centred: a
		// padded area of 200 by 100 gives size 100 and shifts left by 50.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		mBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
		canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
		// A start of -90 degrees is twelve o'clock, and a positive sweep runs clockwise.
		canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);
		// Integer division truncates, so 180 degrees shows 50% and 359 shows 99%.
		String text = (mProgress * 100 / FULL) + "%";
		// Moving the baseline by half of ascent plus descent centres the glyphs vertically on the
		// ring's centre.
		float y = mBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		canvas.drawText(text, mBounds.centerX(), y, mTextPaint);
	}
}
