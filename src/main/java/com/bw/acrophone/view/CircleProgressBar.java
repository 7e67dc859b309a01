/*
 * Draws a volume-style meter: one lead icon plus nine level icons spaced along an upper half
 * circle, with progress (0 to 100) deciding how many icons use the selected bitmap. setProgress
 * stores the value and invalidates, and onDraw hands the origin to drawPage, which does all the
 * placement.
 */
package com.bw.acrophone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.bw.acrophone.R;
import com.fenvero.acrophone.util.FecUtil;

public class CircleProgressBar extends View {
	int progress = 100;
	Bitmap voiceSelect;
	Bitmap voiceUnSelect;
	int radis;
	int num;

	public CircleProgressBar(Context context) {
		super(context);
		voiceSelect = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_poc_voice_select);
		voiceUnSelect = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_poc_voice);
		// Radius of the half circle in pixels; onDraw also passes it as the top offset, so the
		// highest icon lands at y = 0.
		radis = FecUtil.Dp2Px(getContext(), 105.0F);
		num = 9;
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		voiceSelect = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_poc_voice_select);
		voiceUnSelect = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_poc_voice);
		radis = FecUtil.Dp2Px(getContext(), 105.0F);
		num = 9;
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		voiceSelect = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_poc_voice_select);
		voiceUnSelect = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_poc_voice);
		radis = FecUtil.Dp2Px(getContext(), 105.0F);
		num = 9;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	private void drawPage(Canvas canvas, float cenx, float ceny) {
		float mStartAngle = 0;
		canvas.save();
		if (progress == 0) {
			canvas.drawBitmap(voiceUnSelect, cenx, ceny, null);
		} else {

			canvas.drawBitmap(voiceSelect, cenx, ceny, null);
		}

		float centerX = cenx + radis;
		float centerY = ceny;

		// 180 / 9 is integer arithmetic giving 20 degrees, so the nine icons sit at 0, 20, ...,
		// 160 degrees and the lead icon drawn at cenx fills the 180-degree point.
		float angleDelay = 180 / num;
		int unnum = 0;
		// Count of plain icons: progress 50 gives 500 / 100 - 1 = 4, then 9 - 4 = 5, so icons 0 to
		// 4 are plain and 5 to 8 selected; progress 100 leaves none plain, progress 0 gives 10, so
		// all are plain.
		unnum = (progress * 10) / 100 - 1;
		unnum = num - unnum;
		// Place the level icons on a half circle around the centre icon
		for (int i = 0; i < num; i++) {
			mStartAngle = mStartAngle % 180;
			float cx = centerX + (int) Math.round(radis * Math.cos(Math.toRadians(mStartAngle)));
			float cy = centerY - (int) Math.round(radis * Math.sin(Math.toRadians(mStartAngle)));
			if (i < unnum) {
				canvas.drawBitmap(voiceUnSelect, cx, cy, null);
			} else {
				canvas.drawBitmap(voiceSelect, cx, cy, null);
			}
			mStartAngle += angleDelay;
		}
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawPage(canvas,
				((getWidth() / 2) - (radis) - (voiceSelect.getWidth() / 2)),
				radis);
	}
}
