/*
 * Draws the view's drawable cropped to a circle centred in the padded area, scaling the image so
 * its shorter side fills the circle. onDraw turns the drawable into a bitmap, positions it with a
 * shader matrix and paints a circle with that shader. setEnabled forces a redraw, so the grey
 * filter is added or removed at once.
 */
package com.bw.acrophone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image shown in a circle (avatars). A disabled view shows its image in grey, e.g. the avatar
 * of a contact who is offline.
 */
public class CircleImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	private final ColorMatrixColorFilter mGreyFilter;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ColorMatrix grey = new ColorMatrix();
		grey.setSaturation(0);
		// Saturation 0 maps every colour to grey. The filter is built once and reused on each draw
		// while the view is disabled.
		mGreyFilter = new ColorMatrixColorFilter(grey);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are drawn into a new bitmap at their intrinsic size. A size of -1, as a
		// plain colour drawable reports, becomes 1 pixel.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable);
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return;
		}
		float diameter = Math.min(width, height);
		// Scales so the shorter bitmap side equals the diameter, like a centre crop. A 200x100
		// bitmap in a 50x50 area gets scale 0.5 and becomes 100x50. The translate below then
		// centres it, so the circle of radius 25 shows the middle part.
		float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// CLAMP would repeat edge pixels, but the scale makes the image cover the circle's whole
		// bounding square, so they are never seen.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mPaint.setShader(shader);
		mPaint.setColorFilter(isEnabled() ? null : mGreyFilter);
		canvas.drawCircle(cx, cy, diameter / 2f, mPaint);
	}
}
