/*
 * Carries a page of SaleReportUserReportItem rows along with a count, a nested SystemReturn and a
 * nexttime string, all set by the caller. total is stored on its own and never derived from
 * items.size(), and items starts as an empty list, so it is non-null unless setItems is given
 * null.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class SaleReportUserReportReturn extends SystemReturn {

	private int total;
	public ArrayList<SaleReportUserReportItem> items =  new ArrayList<SaleReportUserReportItem>();
	private SystemReturn sys;
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public ArrayList<SaleReportUserReportItem> getItems() {
		return items;
	}
	public void setItems(ArrayList<SaleReportUserReportItem> items) {
		this.items = items;
	}
	public SystemReturn getSys() {
		return sys;
	}
	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}
	
	private String nexttime;
	public String getNexttime() {
		return nexttime;
	}
	public void setNexttime(String nexttime) {
		this.nexttime = nexttime;
	}
	
}
