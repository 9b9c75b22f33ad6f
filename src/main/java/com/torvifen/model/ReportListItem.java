/*
 * Groups one day's measures under a display date and a long time, with the measures kept in items,
 * which exists from construction. Because ArrayList and the elements are both Serializable, the
 * whole object can go through Java serialization.
 */
package com.torvifen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 某天的汇报，items 为各项指标
 */
public class ReportListItem implements Serializable {

	private String date;
	/**
	 * time is a long that defaults to 0 and is set separately from date; no code here keeps the
	 * two in step.
	 */
	private long time;
	/**
	 * items is never null and has no setter; getItems returns the live list.
	 */
	private List<ReportListSmallItem> items = new ArrayList<ReportListSmallItem>();

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public List<ReportListSmallItem> getItems() {
		return items;
	}
}
