/*
 * Holds a total and a list of WinnerItem entries as a response, next to a nested SystemReturn.
 */
package com.torvifen.model;

import java.util.ArrayList;

/**
 * 首页中奖记录
 */
public final class GuestPrizeReturn extends SystemReturn {
	/**
	 * Set independently of items, so it need not equal items.size().
	 */
	private int total;
	public ArrayList<WinnerItem> items = new ArrayList<WinnerItem>();
	private SystemReturn sys;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<WinnerItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<WinnerItem> items) {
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
		return "GuestPrizeReturn [items=" + items + ", sys=" + sys + "]";
	}
}
