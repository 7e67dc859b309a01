/*
 * Draws two rings and a filled center disc with text, plus a rotating sweep gradient while
 * searching. mTurn reposts itself on the view's handler every FRAME_MS milliseconds, adding
 * DEGREES_PER_FRAME to mAngle and redrawing each time. setSearching starts and stops this loop,
 * while cancel and onDetachedFromWindow drop any pending run. The view is clickable so a click
 * listener set on it receives taps.
 */
package com.fenvero.acrophone.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A round sign-in button: circles with a text in the middle, swept by a turning radar beam while
 * searching (e.g. while the location is not known yet).
 */
public class RadarView extends View {
    /**
     * 6 degrees every 30 ms makes 200 degrees a second, one full turn every 1.8 s.
     */
    private static final int FRAME_MS = 30;
    private static final int DEGREES_PER_FRAME = 6;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";
    private boolean mSearching;
    private int mAngle;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            // The flag is read on each run, so clearing it ends the loop at the next frame even if
            // a run is already queued.
            if (mSearching) {
                // Stays within 0-359: 354 + 6 wraps to 0.
                mAngle = (mAngle + DEGREES_PER_FRAME) % 360;
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(Color.rgb(0x90, 0xCA, 0xF9));
        mCirclePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mFillPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    /**
     * Starts or stops the turning beam.
     */
    public void setSearching(boolean searching) {
        // A repeated call with the same value does nothing, so no second loop is queued.
        if (mSearching == searching) {
            return;
        }
        mSearching = searching;
        // Drops any queued run before posting, so at most one run is pending.
        removeCallbacks(mTurn);
        if (searching) {
            post(mTurn);
        }
        invalidate();
    }

    /**
     * The text in the middle, its size in sp.
     */
    public void setSignText(String text, float sizeSp) {
        mText = text == null ? "" : text;
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
                getResources().getDisplayMetrics()));
        invalidate();
    }

    /**
     * Stops the beam for good (when the screen closes).
     */
    public void cancel() {
        mSearching = false;
        removeCallbacks(mTurn);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Keeps the outer ring, stroke included, inside the view; a view too small for that draws
        // nothing.
        float radius = Math.min(cx, cy) - mCirclePaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, mCirclePaint);
        canvas.drawCircle(cx, cy, radius * 2 / 3, mCirclePaint);
        if (mSearching) {
            // The gradient runs from transparent to blue around the center, and rotating the
            // canvas by mAngle turns the beam. The shader is rebuilt each frame because its center
            // depends on the current size.
            mSweepPaint.setShader(new SweepGradient(cx, cy, Color.TRANSPARENT, Color.argb(0xA0, 0x42, 0xA5, 0xF5)));
            canvas.save();
            canvas.rotate(mAngle, cx, cy);
            canvas.drawCircle(cx, cy, radius, mSweepPaint);
            canvas.restore();
        }
        canvas.drawCircle(cx, cy, radius / 3, mFillPaint);
        // Moves the baseline by half of ascent plus descent so the text is centered vertically on
        // cy.
        float y = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, cx, y, mTextPaint);
    }
}
