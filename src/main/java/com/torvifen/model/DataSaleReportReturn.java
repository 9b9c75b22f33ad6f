/*
 * Response for the sale report list: a total, a report status, a nexttime string and a list of
 * DataSaleReportItem rows, plus a nested SystemReturn kept beside the inherited fields.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class DataSaleReportReturn extends SystemReturn {

	// 时间戳
	private String nexttime;

	// 汇报状态:value=1的时候，已到达指定的填写汇报的日期;2:value=2的时候，已经填写了上周的汇报的;3:value=3的时候，代表这个时候这个时间不能填写本次周周报（也就是说本次时间不是周一，周二，周三）
	public int reportStatus;

	/**
	 * Stored separately from items, so it need not equal items.size().
	 */
	public int total;

	public ArrayList<DataSaleReportItem> items = new ArrayList<DataSaleReportItem>();

	private SystemReturn sys;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getNexttime() {
		return nexttime;
	}

	public void setNexttime(String nexttime) {
		this.nexttime = nexttime;
	}

	public int getReportStatus() {
		return reportStatus;
	}

	/**
	 * Stores any int, so values outside those in the field comment, or the default 0, are kept
	 * unchanged.
	 */
	public void setReportStatus(int reportStatus) {
		this.reportStatus = reportStatus;
	}

	public ArrayList<DataSaleReportItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<DataSaleReportItem> items) {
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
		// Prints only reportStatus, items and sys, not total or nexttime.
		return "AfterSaleReportReturn [reportStatus=" + reportStatus
				+ ", items=" + items + ", sys=" + sys + "]";
	}

}
