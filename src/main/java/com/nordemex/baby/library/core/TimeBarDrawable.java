/*
 * Draws a pie-style progress indicator: a full disc in the background color with a wedge for
 * value/max in the main color on top, starting at the top and sweeping clockwise. Each setter
 * redraws only when the stored value actually changes.
 */
package com.nordemex.baby.library.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.nordemex.core.utils.ZFColorUtils;

public class TimeBarDrawable extends Drawable {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mColor = 0x800080FF;
	private int mBackgroundColor = 0x800080FF;
	int mValue = 0;
	int mMax = 100;

	public void setColor(int color) {
		if (mColor != color) {
			mColor = color;
			invalidateSelf();
		}
	}

	public int getColor() {
		return mColor;
	}

	public void setBackgroundColor(int color) {
		if (mBackgroundColor != color) {
			mBackgroundColor = color;
			invalidateSelf();
		}
	}

	public int getValue() {
		return mValue;
	}

	public void setValue(int value) {

		if (mValue != value) { 
			mValue = value;
			invalidateSelf();
		}
	}

	public int getMax() {
		return mMax;
	}

	public void setMax(int max) {
		// A zero or negative max becomes 100, so the sweep division in drawArc never divides by
		// zero.
		if (max <= 0) {
			max = 100;
		}
		if (mMax != max) {
			mMax = max;
			invalidateSelf();
		}
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	/**
	 * The radius is a tenth of the canvas's smaller side and is taken from the canvas size, not
	 * the drawable's bounds. For example, a 200×300 canvas gives a disc 40 pixels across at its
	 * center.
	 */
	@Override
	public void draw(Canvas canvas) {
		// A full disc in the background color, then the value's sector in the color on top.
		int radius = Math.min(canvas.getWidth(), canvas.getHeight()) / 10;
		mPaint.setColor(mBackgroundColor);
		drawArc(canvas, radius, mMax);
		mPaint.setColor(mColor);
		drawArc(canvas, radius, mValue);
	}

	@Override
	public void setAlpha(int i) {
		mPaint.setAlpha(i);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Opacity is judged from the main color alone; the background color and paint alpha are
		// not considered.
		return ZFColorUtils.getOpacityFromColor(mColor);
	}

	private void drawArc(Canvas canvas, int radius, int sweep) {
		final RectF mBounds = new RectF();

		mBounds.set(canvas.getWidth() / 2 - radius, canvas.getHeight() / 2 - radius, canvas.getWidth() / 2 + radius, canvas.getHeight() / 2 + radius);

		// 270° is twelve o'clock. The sweep is value × 360 / max, so 25 of 100 gives a 90° quarter
		// wedge, and useCenter fills it back to the center.
		canvas.drawArc(mBounds, 270f, sweep * 360f / mMax, true, mPaint);
	}
}
