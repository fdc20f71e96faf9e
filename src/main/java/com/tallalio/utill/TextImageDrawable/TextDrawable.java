package com.tallalio.utill.TextImageDrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A badge: a filled circle of one colour with a short white text centred in it. It has no size
 * of its own and fills the bounds it is given.
 *
 * Usage: TextDrawable.builder().round().build("A", color).
 */
public class TextDrawable extends Drawable {

	public interface IBuilder {
		TextDrawable build(String text, int color);
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder implements IBuilder {

		private Builder() {
		}

		/** Round badges (the only shape there is). */
		public IBuilder round() {
			return this;
		}

		@Override
		public TextDrawable build(String text, int color) {
			return new TextDrawable(text, color);
		}
	}

	private final String mText;
	private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private TextDrawable(String text, int color) {
		mText = text;
		mShapePaint.setColor(color);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect r = getBounds();
		if (r.width() <= 0 || r.height() <= 0) {
			return;
		}
		float cx = r.exactCenterX();
		float cy = r.exactCenterY();
		float radius = Math.min(r.width(), r.height()) / 2f;
		canvas.drawCircle(cx, cy, radius, mShapePaint);
		if (mText != null && mText.length() > 0) {
			mTextPaint.setTextSize(radius);
			// Centre the text vertically on its ascent/descent.
			float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
			canvas.drawText(mText, cx, baseline, mTextPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		mShapePaint.setAlpha(alpha);
		mTextPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mShapePaint.setColorFilter(colorFilter);
		mTextPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
