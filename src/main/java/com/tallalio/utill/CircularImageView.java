/*
 * Caches one bitmap and one BitmapShader, keyed by the current drawable and the circle's size, and
 * rebuilds them in onDraw only when either changes. Each draw maps the shader through a
 * scale-and-translate matrix so the bitmap's shorter side fills the circle. It then paints the
 * picture circle and, on top, the border ring. Drawables that are not BitmapDrawables are rendered
 * into a new bitmap at their intrinsic size, or at the circle size when they have none.
 */
package com.tallalio.utill;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tallalio.R;

/**
 * An ImageView that shows its picture cropped to a circle (centre-crop), with an optional ring
 * around it (XML: civ_borderWidth, civ_borderColor).
 */
public class CircularImageView extends ImageView {

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused on every draw so drawing does not allocate a new matrix.
	 */
	private final Matrix mShaderMatrix = new Matrix();
	private int mBorderWidth;
	// The shader is rebuilt only when the picture (or the circle's size) changes.
	private Drawable mShaderDrawable;
	private int mShaderSize;
	private Bitmap mShaderBitmap;

	public CircularImageView(Context context) {
		this(context, null);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircularImageView_civ_borderWidth, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.CircularImageView_civ_borderColor, Color.WHITE));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float diameter = Math.min(width, height);
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float radius = diameter / 2f;

		Drawable drawable = getDrawable();
		if (drawable != mShaderDrawable || (int) diameter != mShaderSize) {
			mShaderDrawable = drawable;
			mShaderSize = (int) diameter;
			mShaderBitmap = toBitmap(drawable, mShaderSize);
			// When toBitmap returns null the shader is cleared, and the picture step below is
			// skipped.
			mBitmapPaint.setShader(mShaderBitmap == null ? null
					: new BitmapShader(mShaderBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		Bitmap bitmap = mShaderBitmap;
		if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			// Centre-crop the bitmap onto the circle's square.
			float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
			mShaderMatrix.setScale(scale, scale);
			mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
			mBitmapPaint.getShader().setLocalMatrix(mShaderMatrix);
			// The picture is inset by the full border width. The ring, centred at radius minus
			// half the width, then covers the band from radius minus width to radius without
			// overlapping the picture.
			canvas.drawCircle(cx, cy, radius - mBorderWidth, mBitmapPaint);
		}
		if (mBorderWidth > 0) {
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	private static Bitmap toBitmap(Drawable drawable, int size) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable's own bitmap is used at its native size, because the scaling is
			// done by the shader matrix.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as a plain colour, are drawn at the circle's
		// diameter.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
