/*
 * Counts days up from minValue, so items run from minValue to maxValue.
 */
package com.torvifen.widget.wheel.adapters;

import android.content.Context;

/**
 * Wheel adapter for the days of a month, from minValue up to maxValue: item i is day
 * minValue + i, shown as "N日" beside the month wheel's "N月".
 */
public class DayNumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;

	public DayNumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	protected CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// For example, with 1 to 31, item 0 reads "1日" and item 30 reads "31日".
			return (minValue + index) + "日";
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: 1 to 31 gives 31 items, and minValue = maxValue + 1 gives an
		// empty wheel.
		return maxValue - minValue + 1;
	}
}
