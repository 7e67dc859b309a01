package com.bw.uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An image view the user can zoom: the image first fits the view, pinching zooms it (between
 * MIN_SCALE and MAX_SCALE), a double tap zooms in on the tapped point or back out (animated), and
 * a zoomed image can be dragged, within its edges. Taps and long presses reach the view's click
 * listeners.
 */
public class PhotoView extends ImageView {
	public static final float MIN_SCALE = 1.0f;
	public static final float MID_SCALE = 2.0f;
	public static final float MAX_SCALE = 3.0f;
	private static final long ZOOM_DURATION = 200;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];
	private final RectF mDisplayRect = new RectF();

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float target = getScale() * factor;
				if (target < MIN_SCALE) {
					factor = MIN_SCALE / getScale();
				} else if (target > MAX_SCALE) {
					factor = MAX_SCALE / getScale();
				}
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkAndApply();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				post(new AnimatedZoom(getScale(), target, e.getX(), e.getY()));
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndApply();
				return true;
			}
		});
	}

	/**
	 * The current zoom, 1 being the image fitted to the view.
	 */
	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// the view always draws through its own matrix
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// the super constructor may set a drawable before the fields exist
		if (mSuppMatrix != null) {
			resetMatrix();
		}
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		if (changed) {
			resetMatrix();
		}
		return changed;
	}

	/**
	 * Fits the image into the view, centred, and forgets the zoom.
	 */
	private void resetMatrix() {
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		Drawable drawable = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable != null && viewWidth > 0 && viewHeight > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	/**
	 * Keeps the image from leaving its edges (centred when smaller than the view) and shows it.
	 */
	private void checkAndApply() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			applyMatrix();
			return;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mDrawMatrix.mapRect(mDisplayRect);
		float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float dx = 0;
		float dy = 0;
		if (mDisplayRect.width() <= viewWidth) {
			dx = (viewWidth - mDisplayRect.width()) / 2 - mDisplayRect.left;
		} else if (mDisplayRect.left > 0) {
			dx = -mDisplayRect.left;
		} else if (mDisplayRect.right < viewWidth) {
			dx = viewWidth - mDisplayRect.right;
		}
		if (mDisplayRect.height() <= viewHeight) {
			dy = (viewHeight - mDisplayRect.height()) / 2 - mDisplayRect.top;
		} else if (mDisplayRect.top > 0) {
			dy = -mDisplayRect.top;
		} else if (mDisplayRect.bottom < viewHeight) {
			dy = viewHeight - mDisplayRect.bottom;
		}
		mSuppMatrix.postTranslate(dx, dy);
		applyMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		ViewParent parent = getParent();
		if (parent != null) {
			// a zoomed image takes the drags itself instead of the pager it is in
			parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
		}
		boolean handled = mScaleDetector.onTouchEvent(event);
		handled |= mGestureDetector.onTouchEvent(event);
		return handled;
	}

	/**
	 * Zooms from one scale to another around a point, one step per animation frame.
	 */
	private class AnimatedZoom implements Runnable {
		private final float mFrom;
		private final float mTo;
		private final float mFocusX;
		private final float mFocusY;
		private final long mStart = System.currentTimeMillis();

		AnimatedZoom(float from, float to, float focusX, float focusY) {
			mFrom = from;
			mTo = to;
			mFocusX = focusX;
			mFocusY = focusY;
		}

		@Override
		public void run() {
			float t = Math.min(1f, (System.currentTimeMillis() - mStart) / (float) ZOOM_DURATION);
			float scale = mFrom + (mTo - mFrom) * t;
			float factor = scale / getScale();
			mSuppMatrix.postScale(factor, factor, mFocusX, mFocusY);
			checkAndApply();
			if (t < 1f) {
				Compat.postOnAnimation(PhotoView.this, this);
			}
		}
	}
}
