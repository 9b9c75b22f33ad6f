/*
 * Counts down from maxValue, so the largest value is first and index i maps back to maxValue - i.
 */
package com.torvifen.widget.wheel.adapters;

import android.content.Context;

/**
 * Wheel adapter over the numbers from maxValue down to minValue: item 0 is maxValue and item i is
 * maxValue - i. The year wheels of the insurance-day and points-search screens give it the
 * current year as maxValue and read the chosen year as (current year - item).
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	protected CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// For example, with maxValue 100 and minValue 90, item 0 reads "100", item 10 reads
			// "90", and there are 11 items.
			return Integer.toString(maxValue - index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
