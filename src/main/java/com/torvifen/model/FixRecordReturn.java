/*
 * Returns FixRecord rows with a separate total and a nested SystemReturn beside the inherited
 * fields.
 */
package com.torvifen.model;

import java.util.ArrayList;

/**
 * 维修记录
 *
 */
public final class FixRecordReturn extends SystemReturn {

	private int total;

	public ArrayList<FixRecord> items = new ArrayList<FixRecord>();

	private SystemReturn sys;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<FixRecord> getItems() {
		return items;
	}

	public void setItems(ArrayList<FixRecord> items) {
		this.items = items;
	}

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	@Override
	public String toString() {
		// Prints only items and sys, so total does not appear in the output.
		return "GuestPrizeReturn [items=" + items + ", sys=" + sys + "]";
	}

}
