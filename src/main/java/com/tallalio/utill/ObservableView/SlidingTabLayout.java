package com.tallalio.utill.ObservableView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager: one tab per page titled with the adapter's page title, a
 * coloured bar under the selected tab that follows the pager while it is swiped, and a tap on a
 * tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final TabStrip mTabStrip;
	private int mTabViewLayoutId;
	private int mTabViewTextViewId;
	private boolean mDistributeEvenly;
	private ViewPager mViewPager;

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mTabStrip.setPosition(position, positionOffset);
			scrollToTab(position, positionOffset);
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				mTabStrip.getChildAt(i).setSelected(i == position);
			}
			mTabStrip.setPosition(position, 0f);
			scrollToTab(position, 0f);
		}
	};

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Each tab is inflated from layoutResId; its title goes into the TextView textViewId.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	/**
	 * Colours of the selection bar, used in turn for tab 0, 1, 2, ...
	 */
	public void setSelectedIndicatorColors(int... colors) {
		mTabStrip.setColors(colors);
	}

	/**
	 * True gives every tab the same share of the width.
	 */
	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	/**
	 * Builds the tabs from the pager's adapter; null removes them.
	 */
	public void setViewPager(ViewPager viewPager) {
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageListener);
		}
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		viewPager.addOnPageChangeListener(mPageListener);
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView;
			TextView titleView;
			if (mTabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
				titleView = (TextView) tabView.findViewById(mTabViewTextViewId);
			} else {
				titleView = createDefaultTabView();
				tabView = titleView;
			}
			if (titleView != null) {
				titleView.setText(adapter.getPageTitle(i));
			}
			if (mDistributeEvenly) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
				if (lp == null) {
					lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				}
				lp.width = 0;
				lp.weight = 1;
				tabView.setLayoutParams(lp);
			}
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			tabView.setSelected(i == viewPager.getCurrentItem());
			mTabStrip.addView(tabView);
		}
		mTabStrip.setPosition(viewPager.getCurrentItem(), 0f);
	}

	private TextView createDefaultTabView() {
		TextView textView = new TextView(getContext());
		int padding = dp(16);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setPadding(padding, padding, padding, padding);
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return textView;
	}

	private void scrollToTab(int position, float positionOffset) {
		View tab = mTabStrip.getChildAt(position);
		if (tab == null) {
			return;
		}
		View next = mTabStrip.getChildAt(position + 1);
		int x = tab.getLeft() + (int) (positionOffset * (next != null ? next.getLeft() - tab.getLeft() : 0));
		// Keep the selected tab a little in from the left edge.
		scrollTo(Math.max(0, x - dp(24)), 0);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	/**
	 * The row of tab views; draws the selection bar along its bottom edge.
	 */
	private static class TabStrip extends LinearLayout {

		private final Paint mPaint = new Paint();
		private final int mThickness;
		private int[] mColors = new int[] { 0xFF33B5E5 };
		private int mPosition;
		private float mOffset;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			mThickness = (int) (3 * getResources().getDisplayMetrics().density);
		}

		void setColors(int[] colors) {
			if (colors != null && colors.length > 0) {
				mColors = colors;
			}
			invalidate();
		}

		void setPosition(int position, float offset) {
			mPosition = position;
			mOffset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			View tab = getChildAt(mPosition);
			if (tab == null) {
				return;
			}
			float left = tab.getLeft();
			float right = tab.getRight();
			View next = getChildAt(mPosition + 1);
			if (next != null && mOffset > 0f) {
				left += mOffset * (next.getLeft() - left);
				right += mOffset * (next.getRight() - right);
			}
			mPaint.setColor(mColors[mPosition % mColors.length]);
			canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
		}
	}
}
