package com.tallalio.utill;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tallalio.R;

/**
 * An on/off switch drawn as a rounded track with a round thumb; checked is thumb right in the
 * theme's colorAccent. A tap toggles it and tells the OnCheckListener. setChecked changes the
 * state without calling the listener. The start state is read from android:checked.
 */
public class Switch extends View {

	public interface OnCheckListener {
		void onCheck(Switch view, boolean check);
	}

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrack = new RectF();
	private final int mOnColor;
	private boolean mChecked;
	private OnCheckListener mOnCheckListener;

	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedValue accent = new TypedValue();
		mOnColor = context.getTheme().resolveAttribute(R.attr.colorAccent, accent, true)
				&& accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
				? accent.data : 0xFF33B5E5;
		if (attrs != null) {
			mChecked = attrs.getAttributeBooleanValue(ANDROID_NS, "checked", false);
		}
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		setChecked(!mChecked);
		if (mOnCheckListener != null) {
			mOnCheckListener.onCheck(this, mChecked);
		}
		return super.performClick();
	}

	public void setOncheckListener(OnCheckListener onCheckListener) {
		mOnCheckListener = onCheckListener;
	}

	public void setChecked(boolean check) {
		if (mChecked != check) {
			mChecked = check;
			invalidate();
		}
	}

	public boolean isCheck() {
		return mChecked;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = (int) (44 * density) + getPaddingLeft() + getPaddingRight();
		int height = (int) (24 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float thumbRadius = Math.min(height, width) / 2f;
		float trackHeight = thumbRadius * 1.2f;
		float cy = getPaddingTop() + height / 2f;
		mTrack.set(getPaddingLeft(), cy - trackHeight / 2f, getPaddingLeft() + width, cy + trackHeight / 2f);
		mPaint.setColor(mChecked ? (mOnColor & 0x00FFFFFF) | 0x80000000 : 0xFFBDBDBD);
		canvas.drawRoundRect(mTrack, trackHeight / 2f, trackHeight / 2f, mPaint);

		float cx = mChecked ? getPaddingLeft() + width - thumbRadius : getPaddingLeft() + thumbRadius;
		mPaint.setColor(mChecked ? mOnColor : Color.WHITE);
		canvas.drawCircle(cx, cy, thumbRadius, mPaint);
		if (!mChecked) {
			mPaint.setColor(0xFF9E9E9E);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
			canvas.drawCircle(cx, cy, thumbRadius - mPaint.getStrokeWidth() / 2f, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
		}
	}
}
