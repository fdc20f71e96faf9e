package com.tallalio.utill;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tallalio.R;

/**
 * A vertical LinearLayout holding a content view (height wrap_content) and a handle view (XML:
 * ep_content, ep_handle = their ids). The content is cut to ep_collapsedHeight until the handle
 * is tapped; tapping again collapses it. The handle is hidden when the content fits in the
 * collapsed height.
 */
public class ExpandablePanel extends LinearLayout {

	public interface OnExpandListener {
		void onExpand(View handle, View content);

		void onCollapse(View handle, View content);
	}

	private final int mHandleId;
	private final int mContentId;
	private final int mCollapsedHeight;
	private View mHandle;
	private View mContent;
	private boolean mExpanded;
	private OnExpandListener mListener;

	public ExpandablePanel(Context context) {
		this(context, null);
	}

	public ExpandablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandablePanel);
		mHandleId = a.getResourceId(R.styleable.ExpandablePanel_ep_handle, 0);
		mContentId = a.getResourceId(R.styleable.ExpandablePanel_ep_content, 0);
		mCollapsedHeight = a.getDimensionPixelSize(R.styleable.ExpandablePanel_ep_collapsedHeight,
				(int) (60 * getResources().getDisplayMetrics().density));
		a.recycle();
		setOrientation(VERTICAL);
	}

	public void setOnExpandListener(OnExpandListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		if (mHandle == null || mContent == null) {
			throw new IllegalArgumentException("ExpandablePanel needs app:ep_handle and app:ep_content naming two of its child views");
		}
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mExpanded = !mExpanded;
				requestLayout();
				if (mListener != null) {
					if (mExpanded) {
						mListener.onExpand(mHandle, mContent);
					} else {
						mListener.onCollapse(mHandle, mContent);
					}
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mContent == null) {
			return;
		}
		int fullHeight = mContent.getMeasuredHeight();
		boolean tooTall = fullHeight > mCollapsedHeight;
		int handleVisibility = tooTall ? VISIBLE : GONE;
		if (mHandle.getVisibility() != handleVisibility) {
			mHandle.setVisibility(handleVisibility);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		if (tooTall && !mExpanded) {
			// Cut the content and shrink the panel by what was cut; LinearLayout lays children
			// out by their measured heights.
			mContent.measure(MeasureSpec.makeMeasureSpec(mContent.getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mCollapsedHeight, MeasureSpec.EXACTLY));
			int height = getMeasuredHeight();
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
				height -= fullHeight - mCollapsedHeight;
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}
}
