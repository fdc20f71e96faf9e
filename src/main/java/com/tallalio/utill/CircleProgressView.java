/*
 * Keeps a single shown value, mCurrentValue, and renders it on every draw as a rim, an arc clamped
 * to the range 0 to max, and a centred label. setValueAnimated only posts a message. The
 * main-looper Handler then records the start value, target and start time, and drives itself with
 * TICK messages spaced FRAME_DELAY apart. Each tick eases the value with a DecelerateInterpolator
 * and invalidates the view. Detaching drops all pending messages and snaps the value to its
 * target.
 */
package com.tallalio.utill;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.tallalio.R;

/**
 * A circular progress view: a full rim circle, an arc from the top, clockwise, for value/max,
 * and a text in the middle (TextMode VALUE: the value, PERCENT: value/max in %, TEXT: cpv_text).
 * The arc colour goes from cpv_barColor at 0 to cpv_barColorEnd at max (ColorUtils gradient).
 * setValueAnimated moves the value over the given time on the main thread's Handler
 * (AnimationMsg messages, AnimationState IDLE / ANIMATING).
 */
public class CircleProgressView extends View {

	/**
	 * A 16 ms gap between animation ticks gives roughly 60 ticks per second.
	 */
	private static final long FRAME_DELAY = 16;

	private final float mMaxValue;
	private float mCurrentValue;
	/**
	 * These fields and mAnimationStart/mAnimationDuration describe the running animation.
	 * SET_VALUE_ANIMATED sets them together, and each TICK reads them.
	 */
	private float mValueFrom;
	private float mValueTo;
	private long mAnimationStart;
	private long mAnimationDuration;
	private AnimationState mAnimationState = AnimationState.IDLE;
	private final DecelerateInterpolator mInterpolator = new DecelerateInterpolator();

	private final int mBarColor;
	private final int mBarColorEnd;
	private final float mBarWidth;
	private final float mRimWidth;
	private final float mTextSize;
	private final TextMode mTextMode;
	private final String mText;

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mCircleBounds = new RectF();

	private final Handler mAnimationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is an AnimationMsg ordinal, because setValueAnimated and the TICK sends
			// both use ordinal().
			switch (AnimationMsg.values()[msg.what]) {
			case SET_VALUE_ANIMATED:
				float[] valueAndDuration = (float[]) msg.obj;
				// A new target starts from wherever the value is now, so a call made mid-animation
				// continues smoothly instead of jumping back to the old start.
				mValueFrom = mCurrentValue;
				mValueTo = valueAndDuration[0];
				mAnimationDuration = (long) valueAndDuration[1];
				mAnimationStart = SystemClock.uptimeMillis();
				mAnimationState = AnimationState.ANIMATING;
				// Removing any pending TICK before sending one keeps a single tick chain alive.
				// Otherwise repeated calls would stack chains and multiply the redraws.
				removeMessages(AnimationMsg.TICK.ordinal());
				sendEmptyMessage(AnimationMsg.TICK.ordinal());
				break;
			case TICK:
				long elapsed = SystemClock.uptimeMillis() - mAnimationStart;
				// A duration of 0 or less finishes on the first tick, which sets the value at
				// once.
				if (mAnimationDuration <= 0 || elapsed >= mAnimationDuration) {
					mCurrentValue = mValueTo;
					mAnimationState = AnimationState.IDLE;
				} else {
					// Example: animating from 0 to 100 over 1000 ms, at 500 ms the linear fraction
					// 0.5 eases to 0.75 under the default decelerate curve, so the value is 75.
					float t = mInterpolator.getInterpolation(elapsed / (float) mAnimationDuration);
					mCurrentValue = mValueFrom + (mValueTo - mValueFrom) * t;
					sendEmptyMessageDelayed(AnimationMsg.TICK.ordinal(), FRAME_DELAY);
				}
				invalidate();
				break;
			default:
				break;
			}
		}
	};

	public CircleProgressView(Context context) {
		this(context, null);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
		mMaxValue = a.getFloat(R.styleable.CircleProgressView_cpv_maxValue, 100f);
		mBarColor = a.getColor(R.styleable.CircleProgressView_cpv_barColor, 0xFF5677FC);
		// Without cpv_barColorEnd the end colour equals the start colour, which gives a
		// single-colour arc.
		mBarColorEnd = a.getColor(R.styleable.CircleProgressView_cpv_barColorEnd, mBarColor);
		mRimPaint.setColor(a.getColor(R.styleable.CircleProgressView_cpv_rimColor, 0xFFE0E0E0));
		mBarWidth = a.getDimension(R.styleable.CircleProgressView_cpv_barWidth, 4 * density);
		mRimWidth = a.getDimension(R.styleable.CircleProgressView_cpv_rimWidth, 4 * density);
		mTextPaint.setColor(a.getColor(R.styleable.CircleProgressView_cpv_textColor, Color.BLACK));
		mTextSize = a.getDimension(R.styleable.CircleProgressView_cpv_textSize, 0f);
		// cpv_textMode is read as an enum ordinal, so its integer values must follow TextMode's
		// declaration order.
		mTextMode = TextMode.values()[a.getInt(R.styleable.CircleProgressView_cpv_textMode, TextMode.VALUE.ordinal())];
		String text = a.getString(R.styleable.CircleProgressView_cpv_text);
		mText = text == null ? "" : text;
		a.recycle();

		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeCap(Paint.Cap.ROUND);
		mBarPaint.setStrokeWidth(mBarWidth);
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(mRimWidth);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Moves the shown value from where it is now to value in animationDuration milliseconds.
	 */
	public void setValueAnimated(float value, long animationDuration) {
		Message msg = mAnimationHandler.obtainMessage(AnimationMsg.SET_VALUE_ANIMATED.ordinal(),
				new float[] { value, animationDuration });
		mAnimationHandler.sendMessage(msg);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing every message stops the tick chain. An interrupted animation is snapped to its
		// target, so the value is correct if the view is attached again.
		mAnimationHandler.removeCallbacksAndMessages(null);
		if (mAnimationState == AnimationState.ANIMATING) {
			mCurrentValue = mValueTo;
			mAnimationState = AnimationState.IDLE;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred size is an 80 dp square plus padding, and resolveSize applies it only as
		// far as the parent's specs allow.
		int size = (int) (80 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The circle is inset by half the thicker stroke so neither stroke is clipped at the edge.
		// For example, a 100 px square with an 8 px bar and a 4 px rim gives a 92 px diameter.
		float inset = Math.max(mBarWidth, mRimWidth) / 2f;
		float diameter = Math.min(width, height) - 2 * inset;
		if (diameter <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		mCircleBounds.set(cx - diameter / 2f, cy - diameter / 2f, cx + diameter / 2f, cy + diameter / 2f);

		canvas.drawArc(mCircleBounds, 0, 360, false, mRimPaint);

		// The fraction is clamped to the range 0 to 1, and a max of 0 or less draws no arc. For
		// example, value 30 of max 120 gives 0.25, a 90 degree arc starting at -90 degrees, the
		// top.
		float fraction = mMaxValue > 0 ? Math.max(0f, Math.min(1f, mCurrentValue / mMaxValue)) : 0f;
		if (fraction > 0) {
			// The ratio handed to the gradient falls as the arc grows: it is 0.75 at a quarter and
			// 0 at full.
			mBarPaint.setColor(ColorUtils.getRGBGradient(mBarColor, mBarColorEnd, 1 - fraction));
			canvas.drawArc(mCircleBounds, -90, 360 * fraction, false, mBarPaint);
		}

		String text;
		switch (mTextMode) {
		case PERCENT:
			// PERCENT uses the clamped fraction, so values past max still show 100%. VALUE rounds
			// the raw value, so it can show more than max.
			text = Math.round(fraction * 100) + "%";
			break;
		case VALUE:
			text = String.valueOf(Math.round(mCurrentValue));
			break;
		default:
			text = mText;
			break;
		}
		if (text.length() > 0) {
			// Without cpv_textSize, the text size is a third of the diameter.
			mTextPaint.setTextSize(mTextSize > 0 ? mTextSize : diameter / 3f);
			// Centres the text vertically. Ascent is negative, so subtracting half of descent plus
			// ascent moves the baseline down until the middle of the glyph box lies on cy.
			float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
			canvas.drawText(text, cx, baseline, mTextPaint);
		}
	}
}
