/*
 * Counts up from minValue and can format each number through a format pattern.
 */
package com.torvifen.widget.wheel.adapters;

import android.content.Context;

/**
 * Wheel adapter over the numbers from minValue up to maxValue, for appointment times: item i is
 * minValue + i, so on an hour wheel from 0 the item is the hour itself. The text follows format
 * (e.g. "%02d" for minutes) when one is given.
 */
public class NumericWheelAppointAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAppointAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAppointAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	protected CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// For example, with minValue 0 and format "%02d", item 5 is 5 and reads "05"; with no
			// format it reads "5".
			int value = minValue + index;
			// String.format uses the default locale, which may change how digits are written.
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: 0 to 23 gives 24 items.
		return maxValue - minValue + 1;
	}
}
