/*
 * Clamps a progress value to 0-MAX and draws a faint full ring, a progress arc over it starting at
 * the top, and the percentage as text. setProgress uses postInvalidate, and both accessors are
 * synchronized. That lets a worker thread set the progress while onDraw reads it on the UI thread.
 */
package com.fenvero.acrophone.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0-100) of a transfer, with the percentage in the
 * middle.
 */
public class RoundProgressBar extends View {
    public static final int MAX = 100;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(3 * density);
        mRingPaint.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(3 * density);
        mProgressPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(11 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public synchronized void setProgress(int progress) {
        // Values outside the range are clamped: 130 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mRingPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // The ring uses a centered square of the smaller side, inset by half the stroke so the
        // stroke is not cut off at the edges.
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        mOval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        // -90 degrees is 12 o'clock; progress 25 sweeps 90 degrees clockwise to 3 o'clock.
        canvas.drawArc(mOval, -90, 360f * getProgress() / MAX, false, mProgressPaint);
        // Centers the text vertically on the ring's center using the font's ascent and descent.
        float y = mOval.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(getProgress() + "%", mOval.centerX(), y, mTextPaint);
    }
}
