/*
 * Stand-in for the bubble image view of android-shape-imageview as the app used it: a modified copy
 * with an upload progress. The served 0.9.3 has no setProgress(int), so this replaces it. It shows
 * the picture in a rounded bubble and, while the progress is under 100, darkens the part not yet
 * sent and writes the percentage on it. No setting.
 */
package com.github.siyamed.shapeimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BubbleImageView extends ImageView {

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mBubble = new Path();
    private final RectF mRect = new RectF();
    private int mProgress = 100;

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaskPaint.setColor(Color.argb(128, 0, 0, 0));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** The share of the picture already sent, 0 to 100; 100 shows it plain. */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 8 * getResources().getDisplayMetrics().density;
        mRect.set(0, 0, getWidth(), getHeight());
        mBubble.reset();
        mBubble.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mBubble);
        super.onDraw(canvas);
        if (mProgress < 100) {
            float sent = getHeight() * mProgress / 100f;
            canvas.drawRect(0, sent, getWidth(), getHeight(), mMaskPaint);
            canvas.drawText(mProgress + "%", getWidth() / 2f,
                    getHeight() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        }
        canvas.restore();
    }
}
