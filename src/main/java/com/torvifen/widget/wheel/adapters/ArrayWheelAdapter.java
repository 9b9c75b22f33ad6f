/*
 * Adapts an array of any objects to the text wheel, using CharSequence elements directly.
 */
package com.torvifen.widget.wheel.adapters;

import android.content.Context;

/**
 * Wheel adapter over an array: item i shows items[i].toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Indexes outside the array give null, which getItem shows as an empty string.
		if (index >= 0 && index < items.length) {
			T item = items[index];
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			// A null element throws NullPointerException here, so every element of the array must
			// be set.
			return item.toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
