/*
 * Replaces the button's background with a circle painted in onDraw beneath the icon. The normal
 * and darker pressed colours are both computed once, in the constructor, from the same base
 * colour. onDraw chooses between them with isPressed(), so drawableStateChanged forces a redraw
 * whenever the pressed state changes.
 */
package com.tallalio.utill;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

import com.tallalio.R;

/**
 * A round image button: a filled circle (XML cb_color, else the theme's colorAccent) with the
 * android:src icon in the middle; the circle darkens while pressed.
 */
public class CircularButton extends ImageButton {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mColor;
	private int mPressedColor;

	public CircularButton(Context context) {
		this(context, null);
	}

	public CircularButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedValue accent = new TypedValue();
		// The theme's colorAccent is used only when it resolves to a colour int. Otherwise a fixed
		// colour is the default.
		int defaultColor = context.getTheme().resolveAttribute(R.attr.colorAccent, accent, true)
				&& accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
				? accent.data : 0xFF33B5E5;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularButton, defStyle, 0);
		mColor = a.getColor(R.styleable.CircularButton_cb_color, defaultColor);
		a.recycle();
		float[] hsv = new float[3];
		Color.colorToHSV(mColor, hsv);
		// The pressed colour keeps the hue, saturation and alpha but has 80% of the brightness.
		// For example, a value of 1.0 becomes 0.8.
		hsv[2] *= 0.8f;
		mPressedColor = Color.HSVToColor(Color.alpha(mColor), hsv);
		// A transparent background means only the drawn circle shows behind the icon.
		setBackgroundColor(Color.TRANSPARENT);
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width > 0 && height > 0) {
			mPaint.setColor(isPressed() ? mPressedColor : mColor);
			// The circle is drawn before super.onDraw so the icon lands on top. It is centred, and
			// its diameter is the smaller side of the view.
			canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, mPaint);
		}
		super.onDraw(canvas);
	}
}
