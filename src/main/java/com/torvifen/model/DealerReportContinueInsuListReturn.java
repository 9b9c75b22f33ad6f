/*
 * Returns a list of DealerReportContinueInsuListItem rows with a total count and a nested
 * SystemReturn beside the inherited fields.
 */
package com.torvifen.model;

import java.util.ArrayList;

/**
 * 续保客户类表。类表项目。
 *
 */
public final class DealerReportContinueInsuListReturn extends SystemReturn {

	/**
	 * Set separately from items and not recomputed when the list changes.
	 */
	private int total;

	public ArrayList<DealerReportContinueInsuListItem> items = new ArrayList<DealerReportContinueInsuListItem>();

	private SystemReturn sys;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<DealerReportContinueInsuListItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<DealerReportContinueInsuListItem> items) {
		this.items = items;
	}

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

}
