/*
 * Draws a centred row of ringed dots whose count comes from the attached pager's adapter, plus one
 * filled dot placed at mCurrentPage plus the fractional mPageOffset. setViewPager registers the
 * indicator itself as the pager's page-change listener. onPageScrolled updates both fields on
 * every scroll frame, which is what makes the filled dot slide. The measured size depends on the
 * radius and stroke width, so setters that change size request a layout while colour setters only
 * redraw. Without a pager or adapter the count is 0 and onDraw paints nothing.
 */
package com.tallalio.utill;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager; the current page's dot is filled and slides along
 * while the pager is swiped. Page-change events of the pager are passed on to the listener given
 * to setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Index of the page to the left of the filled dot. Together with mPageOffset, which runs from
	 * 0 to 1, it places the dot between two positions.
	 */
	private int mCurrentPage;
	private float mPageOffset;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius and ring width are pixel values derived from density. For example, density 2
		// gives a 6 px radius and a 2 px ring.
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mPaintPage.setStyle(Paint.Style.FILL);
		// Unselected dots are transparent inside by default, so only their rings show until
		// setPageColor is called; onDraw skips the fill while its alpha is 0.
		mPaintPage.setColor(Color.TRANSPARENT);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(0xFFDDDDDD);
		mPaintStroke.setStrokeWidth(density);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.WHITE);
	}

	/** Colour of the current page's dot. */
	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	/** Colour of the ring around every dot. */
	public void setStrokeColor(int strokeColor) {
		mPaintStroke.setColor(strokeColor);
		invalidate();
	}

	/** Colour inside the dots of the other pages. */
	public void setPageColor(int pageColor) {
		mPaintPage.setColor(pageColor);
		invalidate();
	}

	/** Width of the ring in pixels. */
	public void setStrokeWidth(float strokeWidth) {
		mPaintStroke.setStrokeWidth(strokeWidth);
		invalidate();
	}

	/** Dot radius in pixels. */
	public void setRadius(float radius) {
		mRadius = radius;
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Attaching the same pager again returns early, so the indicator is not registered as its
		// listener twice.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// Unhooks from the old pager first so that pager stops driving this indicator.
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		if (view != null) {
			view.addOnPageChangeListener(this);
			mCurrentPage = view.getCurrentItem();
		}
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(item);
		}
		// Also set locally, because with no pager attached there is no scroll callback to update
		// it.
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// While a scroll offset is pending, onPageScrolled is already placing the dot, so jumping
		// to the selected position here would interrupt the slide.
		if (mPageOffset == 0f) {
			mCurrentPage = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	private int getPageCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: 3 dots, radius 6, ring 2 and no padding give a width of 36 + 24 + 2 + 1 = 63
		// and a height of 12 + 2 + 1 = 15.
		int count = getPageCount();
		// Dots are 2r wide with a gap of 2r between them (centres 4r apart).
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * 2 * mRadius
				+ mPaintStroke.getStrokeWidth() + 1);
		// The stroke width and one extra pixel are added so the ring's outer edge and its
		// antialiasing are not clipped.
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + mPaintStroke.getStrokeWidth() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0 || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float spacing = 4 * mRadius;
		// This is the distance from the first centre to the last, and the row is centred in the
		// padded content area. For example, 3 dots at radius 6 span 48 px, so in a 100 px wide
		// view firstX is 50 - 24 = 26.
		float rowWidth = (count - 1) * spacing;
		float contentLeft = getPaddingLeft();
		float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float firstX = contentLeft + contentWidth / 2f - rowWidth / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float pageRadius = mRadius;
		if (mPaintStroke.getStrokeWidth() > 0) {
			// The inner fill is shrunk by half the ring width so it stays inside the stroke, which
			// is centred on the circle's edge.
			pageRadius -= mPaintStroke.getStrokeWidth() / 2f;
		}
		for (int i = 0; i < count; i++) {
			float cx = firstX + i * spacing;
			if (mPaintPage.getAlpha() > 0) {
				canvas.drawCircle(cx, cy, pageRadius, mPaintPage);
			}
			if (mPaintStroke.getStrokeWidth() > 0) {
				// The ring is drawn at the radius minus half its width so its outer edge lands
				// exactly on mRadius, matching the measured size.
				canvas.drawCircle(cx, cy, mRadius - mPaintStroke.getStrokeWidth() / 2f, mPaintStroke);
			}
		}
		// Example: with spacing 24, mCurrentPage 1 and mPageOffset 0.5, the filled dot sits at
		// firstX + 36, halfway between dots 1 and 2. It is drawn last and at full radius so it
		// covers that dot's ring.
		float fillX = firstX + (mCurrentPage + mPageOffset) * spacing;
		canvas.drawCircle(fillX, cy, mRadius, mPaintFill);
	}
}
