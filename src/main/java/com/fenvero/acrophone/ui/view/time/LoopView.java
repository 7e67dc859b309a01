package com.fenvero.acrophone.ui.view.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * A wheel to pick one of a list of texts: the selected text sits in the middle between two
 * lines, with neighbours above and below. Dragging turns the wheel, a fling keeps it turning
 * (LoopTimerTask) until it slows down, a tap on a neighbour turns it there (MyTimerTask); the
 * wheel then comes to rest on the nearest text and tells its {@link LoopListener}. The list
 * wraps around unless setNotLoop was called.
 */
public class LoopView extends View {
    private static final int VISIBLE_ITEMS = 7;
    private static final int TICK_MS = 10;

    /**
     * Redraws (1000), brings the wheel to rest (2000) and reports the selection (3000).
     */
    final Handler handler;
    /**
     * Texts of the wheel.
     */
    List<String> arrayList = new ArrayList<String>();
    /**
     * Whether the list wraps around.
     */
    boolean isLoop = true;
    /**
     * Index selected when the wheel is at rest at scroll 0.
     */
    int positon;
    /**
     * How far (px) the wheel has turned from positon; one text is spacingMultiplier * textHeight.
     */
    int totalScrollY;
    /**
     * Spacing of the texts, as a multiple of textHeight.
     */
    float spacingMultiplier = 2.0f;
    /**
     * Height of a text in pixels.
     */
    int textHeight;

    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOtherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    private Timer mTimer;
    private LoopListener mListener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new MessageHandler(this);
        mSelectedPaint.setColor(Color.rgb(0x31, 0x31, 0x31));
        mOtherPaint.setColor(Color.rgb(0xAF, 0xAF, 0xAF));
        mLinePaint.setColor(Color.rgb(0xC5, 0xC5, 0xC5));
        mSelectedPaint.setTextAlign(Paint.Align.CENTER);
        mOtherPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                cancelTimer();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                totalScrollY += (int) distanceY;
                clampScroll();
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startTimer(new LoopTimerTask(LoopView.this, velocityY, newTimer()));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                float itemHeight = spacingMultiplier * textHeight;
                if (itemHeight <= 0) {
                    return false;
                }
                int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                int target = getSelectItem(LoopView.this) + rows;
                if (!isLoop) {
                    target = Math.max(0, Math.min(arrayList.size() - 1, target));
                }
                startTimer(new MyTimerTask(LoopView.this, target, newTimer()));
                return true;
            }
        });
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(float sizeSp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, getResources().getDisplayMetrics());
        mSelectedPaint.setTextSize(px);
        mOtherPaint.setTextSize(px * 0.85f);
        Rect bounds = new Rect();
        mSelectedPaint.getTextBounds("星期", 0, 2, bounds);
        textHeight = Math.max(1, bounds.height());
        requestLayout();
        invalidate();
    }

    public void setArrayList(List<String> list) {
        arrayList = list == null ? new ArrayList<String>() : list;
        totalScrollY = 0;
        if (positon >= arrayList.size()) {
            positon = Math.max(0, arrayList.size() - 1);
        }
        invalidate();
    }

    public void setPosition(int position) {
        positon = Math.max(0, Math.min(position, Math.max(0, arrayList.size() - 1)));
        totalScrollY = 0;
        invalidate();
    }

    public void setNotLoop() {
        isLoop = false;
    }

    public void setListener(LoopListener listener) {
        mListener = listener;
    }

    /**
     * The index of the selected text.
     */
    public int getSelectedItem() {
        return getSelectItem(this);
    }

    /**
     * The index of the text nearest the middle of the wheel.
     */
    static int getSelectItem(LoopView view) {
        int size = view.arrayList.size();
        if (size == 0) {
            return 0;
        }
        float itemHeight = view.spacingMultiplier * view.textHeight;
        int index = view.positon + Math.round(view.totalScrollY / itemHeight);
        if (view.isLoop) {
            index = ((index % size) + size) % size;
        } else {
            index = Math.max(0, Math.min(size - 1, index));
        }
        return index;
    }

    /**
     * Brings the wheel to rest on the nearest text and reports it.
     */
    static void settle(LoopView view) {
        float itemHeight = view.spacingMultiplier * view.textHeight;
        int steps = Math.round(view.totalScrollY / itemHeight);
        view.totalScrollY = (int) (steps * itemHeight);
        view.clampScroll();
        view.invalidate();
        view.handler.sendEmptyMessage(3000);
    }

    /**
     * Tells the listener which text is selected.
     */
    void notifyItemSelected() {
        if (mListener != null) {
            mListener.onItemSelect(getSelectedItem());
        }
    }

    private void clampScroll() {
        if (isLoop || arrayList.isEmpty()) {
            return;
        }
        float itemHeight = spacingMultiplier * textHeight;
        int min = (int) (-positon * itemHeight);
        int max = (int) ((arrayList.size() - 1 - positon) * itemHeight);
        totalScrollY = Math.max(min, Math.min(max, totalScrollY));
    }

    private Timer newTimer() {
        cancelTimer();
        mTimer = new Timer();
        return mTimer;
    }

    private void startTimer(java.util.TimerTask task) {
        mTimer.schedule(task, 0, TICK_MS);
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelTimer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (spacingMultiplier * textHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && mTimer == null) {
            settle(this);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = arrayList.size();
        if (size == 0) {
            return;
        }
        float itemHeight = spacingMultiplier * textHeight;
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, mLinePaint);

        float offset = totalScrollY - Math.round(totalScrollY / itemHeight) * itemHeight;
        int selected = getSelectItem(this);
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = selected + i;
            if (isLoop) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + i * itemHeight - offset;
            Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? mSelectedPaint : mOtherPaint;
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(arrayList.get(index), centerX, baseline, paint);
        }
    }
}
