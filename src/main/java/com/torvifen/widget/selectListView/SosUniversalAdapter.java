/*
 * The final getView wraps the subclass's row builder with two duties: asking for the next page
 * when the last row is bound, and showing the section title only on a section's first row. The
 * same SectionIndexer lookups feed getPinnedHeaderState, which the list reads on every scroll
 * through onScroll.
 */
package com.torvifen.widget.selectListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter of a SosUniversalListView: rows in titled sections (SectionIndexer). A subclass builds
 * each row in getAmazingView; getView then has bindSectionHeader show or hide the section title
 * on that row, shown on the first row of each section only. The list keeps the title of the
 * section at the top pinned over the rows (filled by configurePinnedHeader, with alpha 255 when
 * fully shown) and lets the next section's title push it up and fade it out.
 */
public abstract class SosUniversalAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {

	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	// 当前显示到第几页
	private int page = 1;

	/** Asked for the page after the one shown when the last row comes into view. */
	protected abstract void onNextPageRequested(int page);

	/** Shows the section title on view when displaySectionHeader, hides it otherwise. */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	/** Builds the row at position. */
	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/** Fills the pinned title for the section of position; alpha 0 (gone) to 255 (shown). */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);
		// Runs every time the last row is bound, including when it is rebound by a redraw, so the
		// request can come more than once for the same page.
		if (position == getCount() - 1) {
			onNextPageRequested(page + 1);
		}
		// Example with sections starting at 0 and 5: row 5 maps to section 1, whose first row is
		// 5, so its title shows. Row 6 maps to the same section, and 5 != 6 hides it.
		bindSectionHeader(res, position, getPositionForSection(getSectionForPosition(position)) == position);
		return res;
	}

	/**
	 * How the pinned title looks with position at the top: gone when there is no section there,
	 * pushed up on the last row of a section (the next title is arriving), shown otherwise.
	 */
	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		int section = getSectionForPosition(position);
		if (section < 0) {
			return PINNED_HEADER_GONE;
		}
		// getPositionForSection must return -1 past the last section, so the last section's title
		// is never pushed up. Example with sections at 0 and 5: row 4 equals 5 - 1, so PUSHED_UP.
		int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a SosUniversalListView has a pinned title to move; its setAdapter registers this
		// adapter as its scroll listener.
		if (view instanceof SosUniversalListView) {
			((SosUniversalListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
