/*
 * Returns a list of DealerReportTeamMessageListItem rows with a total and a nested SystemReturn
 * kept apart from the inherited fields.
 */
package com.torvifen.model;

import java.util.ArrayList;

/**
 * 即时转人工客服分入列表
 * 
 */
public final class DealerReportTeamMessageListReturn extends SystemReturn {

	/**
	 * Not tied to items.size(); the caller sets both.
	 */
	private int total;

	public ArrayList<DealerReportTeamMessageListItem> items = new ArrayList<DealerReportTeamMessageListItem>();

	private SystemReturn sys;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<DealerReportTeamMessageListItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<DealerReportTeamMessageListItem> items) {
		this.items = items;
	}

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

}
