/*
 * Measuring and layout each walk the visible children in order with the same wrapping rule, so
 * onMeasure sizes the view from the rows onLayout will later place. GONE children take no space.
 * Both passes cast child params to FlowLayout.LayoutParams, so the param overrides below must keep
 * every child on that type.
 */
package com.tallalio.utill.ObservableView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child would not fit
 * in the width. Each row is as tall as its tallest child; child margins are respected.
 */
public class FlowLayout extends ViewGroup {

	/**
	 * Margin-carrying params; checkLayoutParams rejects other types so children get converted to
	 * this one.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.MarginLayoutParams source) {
			super(source);
		}
	}

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With an unspecified width the row limit is unbounded, so all children stay on one row.
		int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int rowWidth = 0, rowHeight = 0, usedWidth = 0, usedHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Each child is measured against the whole width spec, not the space left in its row.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Wraps only when the row already holds something, so a child wider than the limit
			// sits alone on its own row. E.g. limit 300 and widths 120, 120, 120 give 240 + 120 =
			// 360 > 300, so the rows are 240 and 120, and usedWidth is 240.
			if (rowWidth > 0 && rowWidth + w > maxRowWidth) {
				usedWidth = Math.max(usedWidth, rowWidth);
				usedHeight += rowHeight;
				rowWidth = 0;
				rowHeight = 0;
			}
			rowWidth += w;
			rowHeight = Math.max(rowHeight, h);
		}
		// Closes the last row, which the loop never closes.
		usedWidth = Math.max(usedWidth, rowWidth);
		usedHeight += rowHeight;

		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		int height = usedHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int right = r - l - getPaddingRight();
		int x = left, y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same test as in onMeasure; x > left matches rowWidth > 0 there, with the limit taken
			// from the final bounds.
			if (x > left && x + w > right) {
				x = left;
				y += rowHeight;
				rowHeight = 0;
			}
			int cl = x + lp.leftMargin;
			int ct = y + lp.topMargin;
			child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Keeps margins when converting params from another parent type.
		if (p instanceof MarginLayoutParams) {
			return new LayoutParams((MarginLayoutParams) p);
		}
		return new LayoutParams(p);
	}
}
