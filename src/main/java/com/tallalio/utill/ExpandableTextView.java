package com.tallalio.utill;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tallalio.R;

/**
 * A TextView that shows at most etv_collapsedLines lines (ending in "…") until it is tapped;
 * a tap shows the whole text, another tap folds it again.
 */
public class ExpandableTextView extends TextView {

	private final int mCollapsedLines;
	private boolean mExpanded;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView, defStyle, 0);
		mCollapsedLines = a.getInt(R.styleable.ExpandableTextView_etv_collapsedLines, 3);
		a.recycle();
		setEllipsize(TextUtils.TruncateAt.END);
		setMaxLines(mCollapsedLines);
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		mExpanded = !mExpanded;
		setMaxLines(mExpanded ? Integer.MAX_VALUE : mCollapsedLines);
		return super.performClick();
	}
}
