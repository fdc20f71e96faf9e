/*
 * Takes over the drawing of an EditText. The stock background and cursor are removed, and onDraw
 * paints the slot lines and digits itself without calling super, using the view's own text paint
 * and colours. The text length decides which slots hold a digit and, while the view has focus,
 * which slot is next.
 */
package com.tallalio.utill;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText for a 4-digit code: digits only, at most four, each drawn centred in its own slot
 * above a line; the line of the slot to be typed next is drawn thicker.
 */
public class EditTextPinCode extends EditText {

	private static final int DIGITS = 4;

	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mLineWidth;
	private final float mSlotGap;

	public EditTextPinCode(Context context) {
		this(context, null);
	}

	public EditTextPinCode(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public EditTextPinCode(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = getResources().getDisplayMetrics().density;
		mLineWidth = density;
		mSlotGap = 12 * density;
		setInputType(InputType.TYPE_CLASS_NUMBER);
		// The length filter caps the input at DIGITS characters, which keeps the text length
		// within the slots drawn below.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(DIGITS) });
		setCursorVisible(false);
		setBackgroundResource(0);
		mLinePaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		if (width <= 0 || bottom <= getPaddingTop()) {
			return;
		}
		// The four slots share the width left after three gaps. For example, 240 px of content
		// with 12 px gaps at density 1 gives (240 - 36) / 4 = 51 px per slot.
		float slotWidth = (width - mSlotGap * (DIGITS - 1)) / DIGITS;
		if (slotWidth <= 0) {
			return;
		}
		Paint textPaint = getPaint();
		textPaint.setColor(getCurrentTextColor());
		CharSequence text = getText();
		int length = text == null ? 0 : text.length();
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// The baseline sits above the lines, leaving room for the descent plus six line widths
		// above the bottom edge.
		float baseline = bottom - 2 * mLineWidth - fm.descent - 4 * mLineWidth;

		for (int i = 0; i < DIGITS; i++) {
			float x = left + i * (slotWidth + mSlotGap);
			// Only the slot at index length is highlighted. No slot is highlighted once all four
			// digits are entered, or while the view is unfocused.
			boolean next = i == length && isFocused();
			float lineHeight = next ? 3 * mLineWidth : mLineWidth;
			mLinePaint.setColor(next ? getCurrentTextColor() : getCurrentHintTextColor());
			canvas.drawRect(x, bottom - lineHeight, x + slotWidth, bottom, mLinePaint);
			if (i < length) {
				String digit = String.valueOf(text.charAt(i));
				float digitWidth = textPaint.measureText(digit);
				// Each digit is centred horizontally in its slot using its measured width.
				canvas.drawText(digit, x + (slotWidth - digitWidth) / 2f, baseline, textPaint);
			}
		}
	}
}
