/*
 * Builds and fills the views that WheelView draws. For each row the wheel calls getItem with the
 * view it got for that slot last time. A view is created only when none comes back, from code or
 * by inflating the item layout, and the text is set again on every call so a reused view shows its
 * new index. Empty places use a separate layout and get no text.
 */
package com.torvifen.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the wheel adapters that show one text per item. Each item is a plain TextView styled
 * by configureTextView, or, after setItemResource, a row inflated from that layout whose text
 * goes into the view setItemTextResource names (configureTextView is not applied to those).
 * setEmptyItemResource gives the layout drawn, without text, in the places past the ends of a
 * non-cyclic wheel. Subclasses give the texts through getItemText and the count through
 * getItemsCount.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Item resource meaning "a TextView built in code". */
	protected static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** Item text resource meaning "the item view itself is the TextView". */
	protected static final int NO_RESOURCE = 0;

	private static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	private static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;
	protected LayoutInflater inflater;

	/**
	 * Read by configureTextView each time a code-built view is filled, so a new size shows on
	 * later draws without a refresh.
	 */
	private int textSize = DEFAULT_TEXT_SIZE;

	/**
	 * The defaults give a code-built TextView that is itself the text view and no empty layout, so
	 * nothing is drawn past the ends.
	 */
	protected int itemResourceId = TEXT_VIEW_ITEM_RESOURCE;
	protected int itemTextResourceId = NO_RESOURCE;
	protected int emptyItemResourceId = NO_RESOURCE;

	private List<DataSetObserver> dataSetObservers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/** Text size of the items, in sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public void setEmptyItemResource(int emptyItemResourceId) {
		this.emptyItemResourceId = emptyItemResourceId;
	}

	/** Text of the item at index. */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes give null, and WheelView skips null views.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			// Uses whatever view it is given without checking which layout it came from, so the
			// caller keeps item views and empty views apart.
			convertView = getView(itemResourceId, parent);
		}
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
			// Only code-built views are styled here, and on every call, so a reused view keeps the
			// current style; inflated layouts keep their own styling.
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				configureTextView(textView);
			}
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// With no empty layout, WheelView draws nothing in those places.
		if (emptyItemResourceId == NO_RESOURCE) {
			return null;
		}
		if (convertView == null) {
			convertView = getView(emptyItemResourceId, parent);
			// 空位只占地方，不显示布局里的示例文字
			TextView textView = getTextView(convertView, itemTextResourceId);
			if (textView != null) {
				textView.setText("");
			}
		}
		return convertView;
	}

	/** Styles a code-built item; subclasses call super and then change what they need. */
	protected void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setLines(1);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	private View getView(int resource, ViewGroup parent) {
		if (resource == TEXT_VIEW_ITEM_RESOURCE) {
			TextView textView = new TextView(context);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
					context.getResources().getDisplayMetrics());
			// The 8dp top and bottom padding adds to the row height that WheelView measures from
			// item 0.
			textView.setPadding(0, padding, 0, padding);
			return textView;
		}
		// The parent supplies only the layout parameters for inflating; the row is not attached to
		// it.
		return inflater.inflate(resource, parent, false);
	}

	private TextView getTextView(View view, int textResource) {
		// With NO_RESOURCE and a root that is not a TextView, there is nowhere to put the text and
		// the row stays as inflated.
		if (textResource == NO_RESOURCE && view instanceof TextView) {
			return (TextView) view;
		}
		if (textResource != NO_RESOURCE) {
			// The cast throws ClassCastException if the id names a view that is not a TextView; a
			// missing id gives null and no text is set.
			return (TextView) view.findViewById(textResource);
		}
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservers.remove(observer);
	}
}
