/*
 * Keeps the wheel's position as two values: currentItem and a pixel offset from the middle line.
 * Dragging, flings and animated setCurrentItem calls all pass pixel deltas to doScroll, which
 * turns whole items of offset into item steps and tells the changing listeners. scrollStep feeds
 * Scroller positions to doScroll once per animation frame; when movement ends, justify rolls away
 * the leftover offset and finishScrolling tells the scrolling listeners. The item views are never
 * children: onDraw measures, lays out and paints each one onto the canvas and reuses them through
 * two caches. Item height is measured once from item 0 and cached until the adapter or the size
 * changes.
 */
package com.torvifen.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.torvifen.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling picker. It shows visibleItems items of its adapter around the current one, which
 * sits on the middle line. Dragging scrolls it, a fling scrolls on and slows down, and when the
 * wheel stops it settles on the nearest item. A tap (no drag) reports the tapped item to the
 * clicking listeners; the screens then call setCurrentItem(index, true) to roll it there.
 * The changing listeners hear every change of the current item (also while rolling); the
 * scrolling listeners hear when rolling starts and when it has settled.
 * When cyclic, the items repeat endlessly; otherwise the first and last items are its ends.
 */
public class WheelView extends View {

	// 同时露出的项数
	private static final int DEF_VISIBLE_ITEMS = 5;
	// 对齐与点选滚动的时长（毫秒）
	private static final int SCROLL_DURATION = 400;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	// 当前项离中线的偏移（像素，正值为内容上移）
	private int scrollingOffset = 0;
	private boolean isCyclic = false;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Zero means not yet measured, and getItemHeight measures again; the data observer,
	 * setViewAdapter and onSizeChanged set it back to zero.
	 */
	private int itemHeight = 0;

	// 取条目视图时作父容器（用于 inflate 的布局参数）
	private LinearLayout itemsParent;
	/**
	 * Indexed by draw slot, not by item index, so each frame passes the same view back to the
	 * adapter for the same slot.
	 */
	private List<View> itemViews = new ArrayList<View>();
	private List<View> emptyViews = new ArrayList<View>();

	private Scroller scroller;
	/**
	 * The Scroller's Y on the previous frame, so each frame passes only the difference to
	 * doScroll; it must be zero whenever a new scroll or fling starts at 0.
	 */
	private int lastScrollY;
	/**
	 * Keeps the start and finish callbacks paired, so each reaches the listeners once per run of
	 * movement however many scrolls are chained.
	 */
	private boolean isScrollingPerformed;
	private VelocityTracker velocityTracker;
	/**
	 * downY is kept for the touch-slop test; lastTouchY follows the finger and holds what has
	 * already been applied to the wheel.
	 */
	private float downY;
	private float lastTouchY;
	private boolean isDragging;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	private Paint linePaint;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	/**
	 * Clearing itemHeight makes the next measure or draw read the height from the new item 0.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemHeight = 0;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	/**
	 * Runs once per frame while the Scroller moves. When it stops, or a non-cyclic end cuts a
	 * fling short, justify may start one more roll that posts this runnable again, so
	 * finishScrolling runs only after the wheel has settled on an item.
	 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				int delta = y - lastScrollY;
				lastScrollY = y;
				// Zero-pixel frames skip doScroll, so they never count as reaching an end.
				boolean atEnd = delta != 0 && doScroll(delta);
				if (atEnd) {
					// 非循环滚轮到头了，惯性不用再等
					scroller.forceFinished(true);
				}
				if (!scroller.isFinished()) {
					postOnAnimation(this);
					return;
				}
			}
			if (!justify()) {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		// The decelerate interpolator shapes the timed rolls that scroll starts for justify and
		// for setCurrentItem.
		scroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		linePaint = new Paint();
		linePaint.setColor(0xFFC8C8C8);
		linePaint.setStrokeWidth(2);
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xEEFFFFFF, 0x88FFFFFF, 0x00FFFFFF });
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] { 0xEEFFFFFF, 0x88FFFFFF, 0x00FFFFFF });
	}

	/**
	 * Moves the observer from the old adapter to the new one and drops the cached views, because
	 * views from the old adapter may not suit the new one. A null adapter gives a count of zero,
	 * so the wheel draws no items and ignores touches.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		itemViews.clear();
		emptyViews.clear();
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Only changes how later scrolls and draws treat the ends; currentItem and the offset stay as
	 * they are.
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes index the current item. An index outside the items is ignored, unless the wheel is
	 * cyclic, where it wraps round. animated rolls the wheel there (the short way round on a
	 * cyclic wheel) once it is on screen; otherwise it jumps.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps into range. For example, with 12 items, -1 becomes ((-1 % 12) + 12) % 12 = 11
			// and 13 becomes 1.
			index = ((index % count) + count) % count;
		}
		// Skips the call only when the wheel is fully at rest on index. While it is rolling, the
		// same index still starts a roll that lands exactly on it.
		if (index == currentItem && scrollingOffset == 0 && scroller.isFinished()) {
			return;
		}
		// Without a window no animation frames would run, so a detached wheel jumps instead.
		if (animated && isAttachedToWindow()) {
			int itemsToScroll = index - currentItem;
			if (isCyclic) {
				// On a cyclic wheel it compares both directions round. For example, with 12 items,
				// current 10 and index 1, the direct way is -9 and the other way is -9 + 12 = 3,
				// so the wheel rolls 3 items forward.
				int other = itemsToScroll > 0 ? itemsToScroll - count : itemsToScroll + count;
				if (Math.abs(other) < Math.abs(itemsToScroll)) {
					itemsToScroll = other;
				}
			}
			// The distance is measured from the current pixel position. For example, with a height
			// of 40 and an offset of 10, three items forward is 120 - 10 = 110 pixels, which ends
			// with an offset of zero.
			scroll(itemsToScroll * getItemHeight() - scrollingOffset);
		} else {
			// A jump cancels any roll first, so the scrolling listeners get their finish before
			// the changing listeners hear the new item.
			stopScrolling();
			scrollingOffset = 0;
			changeCurrentItem(index);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * The changing listeners hear only real changes, with the old and new index, in the order they
	 * were added.
	 */
	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		// Measures item 0 with no limits, so every row uses the height of the first item.
		if (getItemsCount() > 0) {
			View view = viewAdapter.getItem(0, null, itemsParent);
			if (view != null) {
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = view.getMeasuredHeight();
			}
		}
		// The fallback splits the view's height among the visible rows. For example, 250 pixels
		// with 5 visible items gives 50; before layout it is 40dp. The result is cached like a
		// measured one.
		if (itemHeight <= 0) {
			itemHeight = getHeight() > 0 ? getHeight() / visibleItems
					: (int) (40 * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int count = getItemsCount();
		// Builds and measures every item on each measure pass to find the widest, so the cost
		// grows with the item count.
		for (int i = 0; i < count; i++) {
			View view = viewAdapter.getItem(i, null, itemsParent);
			if (view != null) {
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				width = Math.max(width, view.getMeasuredWidth());
			}
		}
		width += (int) (20 * getResources().getDisplayMetrics().density) + getPaddingLeft() + getPaddingRight();
		// The height is exactly visibleItems rows plus padding, unless the parent's spec overrides
		// it through resolveSize.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Measures again after a resize, so the fallback height follows the new size.
		itemHeight = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getItemHeight();
		int centerY = getHeight() / 2;
		int count = getItemsCount();
		if (count > 0) {
			int usedItems = 0;
			int usedEmpty = 0;
			// Draws one extra row beyond the visible ones at each edge, so rows sliding in during
			// a scroll are already painted. For example, 5 visible items gives half = 3 and rows k
			// = -3 to 3.
			int half = visibleItems / 2 + 1;
			for (int k = -half; k <= half; k++) {
				int index = currentItem + k;
				View view;
				// The && binds tighter than ||, so on a cyclic wheel every slot shows a real item
				// and only a non-cyclic wheel uses empty views.
				if (index >= 0 && index < count || isCyclic) {
					index = ((index % count) + count) % count;
					// Passes back the view from the same slot of the last frame; the adapter sets
					// its text again for the new index.
					View cached = usedItems < itemViews.size() ? itemViews.get(usedItems) : null;
					view = viewAdapter.getItem(index, cached, itemsParent);
					keep(itemViews, usedItems++, view);
				} else {
					View cached = usedEmpty < emptyViews.size() ? emptyViews.get(usedEmpty) : null;
					view = viewAdapter.getEmptyItem(cached, itemsParent);
					keep(emptyViews, usedEmpty++, view);
				}
				if (view == null) {
					continue;
				}
				// Each row is laid out at the full width and the item height, whatever it measured
				// by itself.
				view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
				view.layout(0, 0, getWidth(), height);
				canvas.save();
				// Places row k so row 0 is centred on the middle line and the offset moves
				// everything up. For example, with centerY 125, height 50, k = 1 and offset 10,
				// the top is 125 - 25 + 50 - 10 = 140.
				canvas.translate(0, centerY - height / 2 + k * height - scrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}
		// 上下渐隐，中间一行用两条线框出
		int shadowHeight = Math.max(0, centerY - height / 2);
		topShadow.setBounds(0, 0, getWidth(), shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
		bottomShadow.draw(canvas);
		canvas.drawLine(0, centerY - height / 2, getWidth(), centerY - height / 2, linePaint);
		canvas.drawLine(0, centerY + height / 2, getWidth(), centerY + height / 2, linePaint);
	}

	/**
	 * Stores the view at its draw slot so the next frame can hand it back as convertView; null
	 * views are not stored.
	 */
	private void keep(List<View> cache, int position, View view) {
		if (view == null) {
			return;
		}
		if (position < cache.size()) {
			cache.set(position, view);
		} else {
			cache.add(view);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled or empty wheels still consume the gesture, so nothing under them gets it.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		// Created lazily on the first event and recycled on up or cancel, so a new gesture starts
		// with a fresh tracker.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ViewParent parent = getParent();
			if (parent != null) {
				// 滚轮在滚动容器里时，拖动归滚轮
				parent.requestDisallowInterceptTouchEvent(true);
			}
			downY = event.getY();
			lastTouchY = downY;
			isDragging = false;
			// Touching a moving wheel stops it and counts as a drag at once, so lifting the finger
			// settles it on an item instead of reporting a tap.
			if (!scroller.isFinished()) {
				// 按住正在滚的轮子：停下，抬起时再对齐
				scroller.forceFinished(true);
				removeCallbacks(scrollStep);
				isDragging = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			// Moves within the touch slop leave the gesture a possible tap.
			if (!isDragging && Math.abs(y - downY) > touchSlop) {
				isDragging = true;
				// Starts counting from here, so the slop distance is not applied as a sudden jump.
				lastTouchY = y;
				startScrolling();
			}
			if (isDragging) {
				// Moving the finger up makes the delta positive and brings later items to the
				// middle. The delta is cut to whole pixels, and lastTouchY moves by that same
				// amount, so the fraction carries into the next move instead of being lost.
				int delta = (int) (lastTouchY - y);
				if (delta != 0) {
					doScroll(delta);
					lastTouchY -= delta;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isDragging) {
				// Velocity in pixels per second, capped at the platform maximum in either
				// direction.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					startScrolling();
					lastScrollY = 0;
					// The velocity is negated to match the sign of doScroll. The bounds are so
					// wide that they never stop a fling; a non-cyclic end is caught by doScroll's
					// return value in scrollStep.
					scroller.fling(0, 0, 0, -velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					postOnAnimation(scrollStep);
				} else if (!justify()) {
					finishScrolling();
				}
			} else {
				int height = getItemHeight();
				// Finds how far the tap is from the middle line, counted on the shifted content,
				// and rounds that to whole items. For example, with height 50, a view height of
				// 250, y = 190 and offset 0, the distance is 65 and (65 + 25) / 50 = 1. At y = 60
				// the distance is -65 and (-65 - 25) / 50 = -1, because Java division truncates
				// toward zero.
				int distance = (int) event.getY() - getHeight() / 2 + scrollingOffset;
				int items = (distance > 0 ? distance + height / 2 : distance - height / 2) / height;
				int index = currentItem + items;
				int count = getItemsCount();
				if (isCyclic) {
					index = ((index % count) + count) % count;
				}
				// On a non-cyclic wheel, taps on the empty places past the ends are dropped.
				if (index >= 0 && index < count) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			}
			isDragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture is never taken as a tap; only a drag in progress is settled.
			if (isDragging && !justify()) {
				finishScrolling();
			}
			isDragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels (positive: towards the later items), changing the current
	 * item each time the one nearest the middle line changes. Returns true when a non-cyclic
	 * wheel could not move on past its first or last item.
	 */
	private boolean doScroll(int delta) {
		int count = getItemsCount();
		// Returning true lets scrollStep end a fling on an adapter that has become empty.
		if (count == 0) {
			scrollingOffset = 0;
			return true;
		}
		int height = getItemHeight();
		scrollingOffset += delta;
		int item = currentItem;
		boolean atEnd = false;
		// Turns each half item or more of offset into one item step. For example, with height 50,
		// an offset of 30 becomes the next item with an offset of -20.
		while (scrollingOffset > height / 2) {
			if (!isCyclic && item >= count - 1) {
				break;
			}
			item++;
			scrollingOffset -= height;
		}
		while (scrollingOffset < -height / 2) {
			if (!isCyclic && item <= 0) {
				break;
			}
			item--;
			scrollingOffset += height;
		}
		// A non-cyclic wheel at either end has its overshoot cut to zero, so it can never be
		// pulled past its first or last item.
		if (!isCyclic) {
			if (item >= count - 1 && scrollingOffset > 0) {
				item = count - 1;
				scrollingOffset = 0;
				atEnd = true;
			} else if (item <= 0 && scrollingOffset < 0) {
				item = 0;
				scrollingOffset = 0;
				atEnd = true;
			}
		} else {
			item = ((item % count) + count) % count;
		}
		changeCurrentItem(item);
		invalidate();
		return atEnd;
	}

	/**
	 * Stops any running roll and removes any frame already posted, so only one chain of scrollStep
	 * runs. The Scroller starts at 0 to match lastScrollY.
	 */
	private void scroll(int distance) {
		scroller.forceFinished(true);
		removeCallbacks(scrollStep);
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		startScrolling();
		postOnAnimation(scrollStep);
	}

	/**
	 * Rolls the wheel so that its current item sits on the middle line. False when it already
	 * does.
	 */
	private boolean justify() {
		if (scrollingOffset == 0) {
			return false;
		}
		// After doScroll the offset is at most half an item, so this roll moves less than one row.
		scroll(-scrollingOffset);
		return true;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		// Redraws even when no run of scrolling was in progress.
		invalidate();
	}

	/**
	 * Used for jumps: the Scroller and any posted frame are stopped before the finish callback is
	 * sent.
	 */
	private void stopScrolling() {
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
		}
		removeCallbacks(scrollStep);
		finishScrolling();
	}
}
