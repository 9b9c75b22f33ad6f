/*
 * Keeps one extra view that is not a child of the list, measures and places it alongside the rows,
 * and draws it over them. Its position and alpha are recomputed from the adapter's pinned state at
 * each layout and, through the adapter's onScroll, at each scroll.
 */
package com.torvifen.widget.selectListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView of titled sections whose current section title stays pinned at the top while the
 * rows scroll under it (see SosUniversalAdapter). The pinned view is given by
 * setPinnedHeaderView; without one the list scrolls like any ListView.
 */
public class SosUniversalListView extends ListView {

	private View mHeaderView;
	/**
	 * Set by configureHeaderView and read by dispatchDraw; it is false until the first configure.
	 */
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private SosUniversalAdapter adapter;

	public SosUniversalListView(Context context) {
		super(context);
	}

	public SosUniversalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SosUniversalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		// 置顶的标题画在最上层，列表的边缘渐隐会把它盖花
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof SosUniversalAdapter) {
			this.adapter = (SosUniversalAdapter) adapter;
			// Replaces any earlier scroll listener, and setting another one afterwards stops the
			// pinned title from following the scroll.
			setOnScrollListener(this.adapter);
		} else {
			this.adapter = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// Measured with the list's own specs so the title can span the list's width.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Places and fills the pinned title for the row at position, now at the top. */
	void configureHeaderView(int position) {
		if (mHeaderView == null || adapter == null) {
			return;
		}
		switch (adapter.getPinnedHeaderState(position)) {
		case SosUniversalAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case SosUniversalAdapter.PINNED_HEADER_VISIBLE:
			adapter.configurePinnedHeader(mHeaderView, position, 255);
			// Re-layout happens only when the position changed, which keeps scrolling from laying
			// the title out on every frame.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case SosUniversalAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			// With no rows on screen yet, the title keeps its previous visibility.
			if (firstView == null) {
				break;
			}
			// 下一节的标题顶上来：本节标题随第一行的底边上移并渐隐
			int bottom = firstView.getBottom();
			int headerHeight = mHeaderView.getHeight();
			int y;
			int alpha;
			if (bottom < headerHeight) {
				y = bottom - headerHeight;
				// Example with a 40 px title and the first row's bottom at 25: y = -15 and alpha =
				// 255 * 25 / 40 = 159 in integer math, so the title is drawn partly above the top
				// and faded.
				alpha = 255 * (headerHeight + y) / headerHeight;
			} else {
				y = 0;
				alpha = 255;
			}
			adapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows so it covers them; since it is not a child, it has to be drawn
			// here by hand.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
