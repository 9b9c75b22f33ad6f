/*
 * Touch moves drive a small state machine that runs DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH,
 * REFRESHING. changeHeaderViewByState turns each state into the header's padding, arrow, spinner
 * and tip. The header is hidden by a negative top padding equal to its own height and revealed by
 * shrinking that padding as the finger moves. REFRESHING lasts until the screen calls
 * onRefreshComplete. The footer likewise keeps its loading look from onLoadMore until
 * onLoadMoreComplete. Neither gesture does anything until its listener is set.
 */
package com.torvifen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvifen.managerclient.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with pull-down refresh and load-more at the end. Its own header is always row 0 (it
 * stays there, folded away, even when refresh is off), so the screens read their rows at
 * position - 1, or position - 2 when they add a header of their own. The footer ("查看更多") is
 * in the list only while load-more is on; tapping it, or stopping the scroll with it in sight,
 * asks for the next page.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	// 下拉状态
	private final static int DONE = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int RELEASE_TO_REFRESH = 2;
	private final static int REFRESHING = 3;
	// 手指移动距离与头部露出距离之比
	private final static int RATIO = 3;

	private View mHeadView;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private ImageView mArrowImageView;
	private ProgressBar mHeadProgressBar;
	private RotateAnimation mArrowAnim;
	private RotateAnimation mArrowReverseAnim;
	private int mHeadHeight;
	private int mState = DONE;
	// 本次按下是否记下了起点
	private boolean mIsRecored;
	// 本次手势是否拉出了头部
	private boolean mPulled;
	/**
	 * Set when the state falls back from RELEASE_TO_REFRESH to PULL_TO_REFRESH, so that
	 * changeHeaderViewByState turns the arrow back down once; it is cleared there and on finger
	 * up.
	 */
	private boolean mIsBack;
	/**
	 * Finger y recorded when the list was at its top; the pulled distance is measured from it.
	 */
	private int mStartY;

	private View mFootView;
	private TextView mMoreTextView;
	private ProgressBar mFootProgressBar;

	private boolean mCanRefresh = true;
	private boolean mCanLoadMore = false;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeadView = inflater.inflate(R.layout.customlistview_header, this, false);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.customlistview_head_tips);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.customlistview_head_lastupdated);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.customlistview_head_arrow);
		mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.customlistview_head_progress);
		// Measured with UNSPECIFIED specs because the list is not laid out yet; the resulting
		// height is what the negative padding below hides.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		// 头部不可点选，点中它不会当成第一行
		addHeaderView(mHeadView, null, false);

		// The arrow turns to point up on RELEASE_TO_REFRESH; fillAfter keeps it turned until
		// cleared, and the reverse animation brings it back.
		mArrowAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mArrowAnim.setInterpolator(new LinearInterpolator());
		mArrowAnim.setDuration(250);
		mArrowAnim.setFillAfter(true);
		mArrowReverseAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mArrowReverseAnim.setInterpolator(new LinearInterpolator());
		mArrowReverseAnim.setDuration(200);
		mArrowReverseAnim.setFillAfter(true);

		mFootView = inflater.inflate(R.layout.customlistview_footer, this, false);
		mMoreTextView = (TextView) mFootView.findViewById(R.id.customlistview_foot_more);
		mFootProgressBar = (ProgressBar) mFootView.findViewById(R.id.customlistview_foot_progress);
		mFootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setOnLoadListener(OnLoadMoreListener loadMoreListener) {
		mLoadMoreListener = loadMoreListener;
	}

	/**
	 * false: pulling the list down no longer refreshes; the header stays folded away.
	 */
	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	/**
	 * true puts the footer at the end of the list, back in its "查看更多" state; false takes it
	 * away, as the screens do when a page comes back with fewer rows than a full one.
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		if (canLoadMore) {
			// The count check keeps mFootView from being added a second time when load-more is
			// turned on again.
			if (getFooterViewsCount() == 0) {
				addFooterView(mFootView, null, false);
			}
			mMoreTextView.setText("查看更多");
			mMoreTextView.setVisibility(View.VISIBLE);
			mFootProgressBar.setVisibility(View.GONE);
		} else {
			removeFooterView(mFootView);
		}
	}

	/**
	 * Hides the footer's text while the screen starts over (a tab switch, an empty first page).
	 */
	public void setMoreTextGone() {
		mMoreTextView.setVisibility(View.GONE);
		mFootProgressBar.setVisibility(View.GONE);
	}

	public void onRefreshComplete() {
		mState = DONE;
		// Stamps the header's last-updated text with the time this call is made.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mLastUpdatedTextView.setText("最近更新：" + format.format(new Date()));
		changeHeaderViewByState();
	}

	public void onLoadMoreComplete() {
		mMoreTextView.setText("查看更多");
		mMoreTextView.setVisibility(View.VISIBLE);
		mFootProgressBar.setVisibility(View.GONE);
	}

	private void onLoadMore() {
		// Asks only while load-more is on and a listener is set; the footer then stays in its
		// loading look until onLoadMoreComplete or setCanLoadMore resets it.
		if (mCanLoadMore && mLoadMoreListener != null) {
			mMoreTextView.setText("正在加载…");
			mMoreTextView.setVisibility(View.VISIBLE);
			mFootProgressBar.setVisibility(View.VISIBLE);
			mLoadMoreListener.onLoadMore();
		}
	}

	private void onRefresh() {
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一行（即底部的“查看更多”）时自动加载下一页
		if (scrollState == SCROLL_STATE_IDLE && mCanLoadMore && getFooterViewsCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCanRefresh && mRefreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a press that lands while row 0 (the header) is on screen can start a pull.
				if (getFirstVisiblePosition() == 0 && !mIsRecored) {
					mIsRecored = true;
					mStartY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// A press that began further down can still start a pull once the list has
				// scrolled back to the top during the move.
				if (!mIsRecored && getFirstVisiblePosition() == 0) {
					mIsRecored = true;
					mStartY = tempY;
				}
				// While REFRESHING, moves fall through to the ListView, so the list scrolls with
				// the header held open.
				if (mState != REFRESHING && mIsRecored) {
					// Example with RATIO 3 and a 60 px header: a 150 px drag gives pulled 50
					// (PULL_TO_REFRESH) and a 180 px drag gives 60 (RELEASE_TO_REFRESH). Dragging
					// back to 90 px gives 30, which returns to PULL_TO_REFRESH with the arrow
					// turning back.
					int pulled = (tempY - mStartY) / RATIO;
					if (mState == RELEASE_TO_REFRESH) {
						if (pulled < mHeadHeight && pulled > 0) {
							mState = PULL_TO_REFRESH;
							mIsBack = true;
							changeHeaderViewByState();
						} else if (pulled <= 0) {
							mState = DONE;
							changeHeaderViewByState();
						}
					} else if (mState == PULL_TO_REFRESH) {
						if (pulled >= mHeadHeight) {
							mState = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						} else if (pulled <= 0) {
							mState = DONE;
							changeHeaderViewByState();
						}
					} else if (mState == DONE && pulled > 0) {
						mState = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
					if (mState == PULL_TO_REFRESH || mState == RELEASE_TO_REFRESH) {
						// 拉头部时列表本身不跟着滚动
						mPulled = true;
						// Top padding is pulled - mHeadHeight: pulled 20 gives -40, showing 20 px
						// of the header; pulled 90 gives 30, the whole header plus 30 px of space
						// above it.
						mHeadView.setPadding(0, pulled - mHeadHeight, 0, 0);
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing before the threshold folds the header away. Releasing past it opens
				// the header fully and calls the refresh listener, which must later call
				// onRefreshComplete to leave REFRESHING.
				if (mState == PULL_TO_REFRESH) {
					mState = DONE;
					changeHeaderViewByState();
				} else if (mState == RELEASE_TO_REFRESH) {
					mState = REFRESHING;
					changeHeaderViewByState();
					onRefresh();
				}
				mIsRecored = false;
				mIsBack = false;
				if (mPulled) {
					// 拉过头部的手势抬起时不算点中了哪一行
					mPulled = false;
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
			}
		}
		// Everything not consumed above, including the rewritten cancel, still reaches the
		// ListView, so scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (mState) {
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText("松开刷新");
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mArrowAnim);
			break;
		case PULL_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText("下拉刷新");
			mArrowImageView.clearAnimation();
			// 从“松开刷新”退回时箭头转回朝下
			if (mIsBack) {
				mIsBack = false;
				mArrowImageView.startAnimation(mArrowReverseAnim);
			}
			break;
		case REFRESHING:
			// Zero padding keeps the whole header in view at rest while the refresh runs.
			mHeadView.setPadding(0, 0, 0, 0);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.GONE);
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mTipsTextView.setText("正在刷新…");
			break;
		case DONE:
			// Folds the header back behind the top edge.
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.VISIBLE);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText("下拉刷新");
			break;
		}
	}
}
