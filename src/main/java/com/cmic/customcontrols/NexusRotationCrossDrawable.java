/*
 * Draws a ring of dots, one per colour, and keeps turning it while started. The ValueAnimator runs
 * from 0 to 360 degrees in one second, linearly and without end. Each frame calls invalidateSelf,
 * so draw runs again with the new angle. start, stop and isRunning only drive that animator.
 * Instances come from the Builder, which just carries the colour array to the private constructor.
 */
package com.cmic.customcontrols;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/* Indeterminate progress: one dot per colour, turning around the centre. */
public class NexusRotationCrossDrawable extends Drawable implements Animatable {

	private final int[] mColors;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 360f);
	private int mAlpha = 255;

	private NexusRotationCrossDrawable(int[] colors) {
		mColors = colors;
		mAnimator.setDuration(1000);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				invalidateSelf();
			}
		});
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// Radius is half the shorter side. Each dot sits 0.6 of it above the centre and is 0.25 of
		// it in size: a 100 by 100 bound gives dots of radius 12.5 on a circle of radius 30, which
		// fits inside 50.
		float radius = Math.min(b.width(), b.height()) / 2f;
		canvas.save();
		// The whole ring is first turned by the animator's angle; the cast holds because the
		// animator was built with ofFloat.
		canvas.rotate((Float) mAnimator.getAnimatedValue(), b.exactCenterX(), b.exactCenterY());
		for (int color : mColors) {
			mPaint.setColor(color);
			// setColor also replaces the paint's alpha with the colour's own, so the stored alpha
			// has to be applied again after each colour.
			mPaint.setAlpha(mAlpha);
			canvas.drawCircle(b.exactCenterX(), b.exactCenterY() - radius * 0.6f, radius * 0.25f, mPaint);
			// Turning by 360 divided by the colour count spaces the dots evenly; with three
			// colours they are 120 degrees apart.
			canvas.rotate(360f / mColors.length, b.exactCenterX(), b.exactCenterY());
		}
		// Undoes the animator turn and every per-dot turn, leaving the canvas as the caller gave
		// it.
		canvas.restore();
	}

	@Override
	public void start() {
		mAnimator.start();
	}

	@Override
	public void stop() {
		mAnimator.cancel();
	}

	@Override
	public boolean isRunning() {
		return mAnimator.isRunning();
	}

	@Override
	public void setAlpha(int alpha) {
		// Only stores the value; the next redraw, which comes every frame while running, applies
		// it.
		mAlpha = alpha;
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public static class Builder {
		private int[] mColors;

		public Builder(Context context) {
		}

		public Builder colors(int[] colors) {
			mColors = colors;
			return this;
		}

		public NexusRotationCrossDrawable build() {
			return new NexusRotationCrossDrawable(mColors);
		}
	}
}
