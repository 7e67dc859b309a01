/*
 * Draws a step list entirely on a canvas, with no child views. onMeasure makes room for one
 * fixed-height row per text, and onDraw walks the steps, choosing each step's colours and mark by
 * comparing its index with the completing position. Every setter stores its value and invalidates;
 * the text, text size and position setters also request a new layout. The texts are copied on set,
 * so later changes to the caller's list show only after setStepViewTexts is called again.
 */
package com.fenvero.acrophone.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of steps, each a mark on a line with its text beside it. Steps before the
 * completing position are complete (complete icon, completed colours), the step at it is the
 * current one (attention icon), later ones are pending (default icon). reverseDraw(true) lists
 * the steps from the bottom up.
 */
public class VerticalStepView extends View {
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mTexts = new ArrayList<String>();
    /**
     * No range check: a position past the last step marks every step complete and none current,
     * and a negative one marks none complete and none current.
     */
    private int mComplectingPosition;
    /**
     * When true, step 0 is drawn in the bottom row and each later step one row higher; the step
     * indices used for colours stay the same.
     */
    private boolean mReverse;
    private int mCompletedLineColor = Color.WHITE;
    private int mUnCompletedLineColor = Color.GRAY;
    private int mCompletedTextColor = Color.WHITE;
    private int mUnCompletedTextColor = Color.GRAY;
    private Drawable mCompleteIcon;
    private Drawable mDefaultIcon;
    private Drawable mAttentionIcon;

    public VerticalStepView(Context context) {
        this(context, null);
    }

    public VerticalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lines and fallback dots share this paint; the stroke width shapes the lines, while the
        // dots are drawn filled.
        mLinePaint.setStrokeWidth(dp(2));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * How many steps are done; the step at this position is the current one.
     */
    public VerticalStepView setStepsViewIndicatorComplectingPosition(int position) {
        mComplectingPosition = position;
        requestLayout();
        invalidate();
        return this;
    }

    public VerticalStepView reverseDraw(boolean reverse) {
        mReverse = reverse;
        invalidate();
        return this;
    }

    /**
     * Text size in sp.
     */
    public VerticalStepView setTextSize(int sizeSp) {
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
        return this;
    }

    public VerticalStepView setStepViewTexts(List<String> texts) {
        mTexts = texts == null ? new ArrayList<String>() : new ArrayList<String>(texts);
        requestLayout();
        invalidate();
        return this;
    }

    public VerticalStepView setStepsViewIndicatorCompletedLineColor(int color) {
        mCompletedLineColor = color;
        invalidate();
        return this;
    }

    public VerticalStepView setStepsViewIndicatorUnCompletedLineColor(int color) {
        mUnCompletedLineColor = color;
        invalidate();
        return this;
    }

    public VerticalStepView setStepViewComplectedTextColor(int color) {
        mCompletedTextColor = color;
        invalidate();
        return this;
    }

    public VerticalStepView setStepViewUnComplectedTextColor(int color) {
        mUnCompletedTextColor = color;
        invalidate();
        return this;
    }

    public VerticalStepView setStepsViewIndicatorCompleteIcon(Drawable icon) {
        mCompleteIcon = icon;
        invalidate();
        return this;
    }

    public VerticalStepView setStepsViewIndicatorDefaultIcon(Drawable icon) {
        mDefaultIcon = icon;
        invalidate();
        return this;
    }

    public VerticalStepView setStepsViewIndicatorAttentionIcon(Drawable icon) {
        mAttentionIcon = icon;
        invalidate();
        return this;
    }

    /**
     * Every row is this tall; e.g. at density 2 with 14sp text of 28 px, 3 × 28 = 84 px loses to
     * 48dp = 96 px, so rows are 96 px.
     */
    private float stepHeight() {
        return Math.max(dp(48), mTextPaint.getTextSize() * 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is the padding plus one row per text, and resolveSize lets an exact or smaller
        // at-most spec from the parent win; no texts gives padding only.
        int height = (int) (getPaddingTop() + getPaddingBottom() + stepHeight() * mTexts.size());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTexts.size();
        if (count == 0) {
            return;
        }
        float step = stepHeight();
        float iconSize = dp(18);
        float lineX = getPaddingLeft() + dp(16);
        float textLeft = lineX + iconSize + dp(8);
        // Text wraps in the width left right of the icon, kept at least 1 px so StaticLayout never
        // gets a zero or negative width.
        int textWidth = (int) Math.max(1, getWidth() - getPaddingRight() - textLeft);
        for (int i = 0; i < count; i++) {
            // i is the step index and row its screen row, so in reverse step 0 sits in the last
            // row and the next row is the one above.
            int row = mReverse ? count - 1 - i : i;
            float top = getPaddingTop() + row * step;
            float centerY = top + iconSize / 2 + dp(4);
            boolean completed = i < mComplectingPosition;
            if (i < count - 1) {
                int nextRow = mReverse ? row - 1 : row + 1;
                float nextCenterY = getPaddingTop() + nextRow * step + iconSize / 2 + dp(4);
                // A line counts as completed only when the step it leads to is also complete. With
                // position 2, the line from step 0 to 1 uses the completed colour and the line
                // from 1 to 2 the uncompleted one.
                mLinePaint.setColor(i + 1 < mComplectingPosition ? mCompletedLineColor : mUnCompletedLineColor);
                canvas.drawLine(lineX, centerY, lineX, nextCenterY, mLinePaint);
            }
            Drawable icon = completed ? mCompleteIcon : (i == mComplectingPosition ? mAttentionIcon : mDefaultIcon);
            // Any icon left unset falls back to a dot a third of the icon size, in the line colour
            // that matches the step.
            if (icon != null) {
                icon.setBounds((int) (lineX - iconSize / 2), (int) (centerY - iconSize / 2),
                        (int) (lineX + iconSize / 2), (int) (centerY + iconSize / 2));
                icon.draw(canvas);
            } else {
                mLinePaint.setColor(completed ? mCompletedLineColor : mUnCompletedLineColor);
                canvas.drawCircle(lineX, centerY, iconSize / 3, mLinePaint);
            }
            mTextPaint.setColor(completed ? mCompletedTextColor : mUnCompletedTextColor);
            // A fresh layout is built for each step on every draw. Its text starts at the row top,
            // 4dp above the mark, and rows do not grow with the text, so a text wrapping to
            // several lines can run into the next row.
            StaticLayout layout = new StaticLayout(mTexts.get(i), mTextPaint, textWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
            // save and restore keep the translation from shifting the lines and marks of later
            // rows.
            canvas.save();
            canvas.translate(textLeft, top);
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
