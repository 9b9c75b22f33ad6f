/*
 * Describes one row of an after-sale report as public string fields with matching accessors, plus
 * a nested list of AfterSaleReportSmallItem rows. Nothing ties hasChildren to the contents of that
 * list, and nothing checks the string values. Numeric-looking values such as num and mnum are
 * strings and are never parsed here.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class AfterSaleReportItem {
	/**
	 * Public and starts empty; it can be changed directly or replaced through setItems, including
	 * with null.
	 */
	public ArrayList<AfterSaleReportSmallItem> items = new ArrayList<AfterSaleReportSmallItem>();
	private String date;
	private String time;
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * Holds an int status with no range check; it is separate from the reportStatus of
	 * AfterSaleReportReturn and is not synced with it.
	 */
	private int reportStatus;
	public int getReportStatus() {
		return reportStatus;
	}

	public void setReportStatus(int reportStatus) {
		this.reportStatus = reportStatus;
	}

	
	/**
	 * Stored as a String rather than a boolean, so callers compare text.
	 */
	public String isInteger;
	public String getIsInteger() {
		return isInteger;
	}
	public void setIsInteger(String isInteger) {
		this.isInteger = isInteger;
	}
	public String id;
	public String name;
	public String unit;
	public String num;
	public String mnum;
	public String task;
	public String ch;
	/**
	 * Set separately from items; it can read true while the list is empty, or false while the list
	 * holds rows.
	 */
	public boolean hasChildren;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getMnum() {
		return mnum;
	}
	public void setMnum(String mnum) {
		this.mnum = mnum;
	}
	public String getTask() {
		return task;
	}
	public void setTask(String task) {
		this.task = task;
	}
	public String getCh() {
		return ch;
	}
	public void setCh(String ch) {
		this.ch = ch;
	}
	public boolean isHasChildren() {
		return hasChildren;
	}
	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}
	
	public ArrayList<AfterSaleReportSmallItem> getItems() {
		return items;
	}
	public void setItems(ArrayList<AfterSaleReportSmallItem> items) {
		this.items = items;
	}
	/**
	 * Leaves out date, time and reportStatus. The items part is printed through ArrayList's
	 * toString, which calls each child's toString, so its length grows with the number of child
	 * rows.
	 */
	@Override
	public String toString() {
		return "AfterSaleReportItem [isInteger=" + isInteger + ", id=" + id
				+ ", name=" + name + ", unit=" + unit + ", num=" + num
				+ ", mnum=" + mnum + ", task=" + task + ", ch=" + ch
				+ ", hasChildren=" + hasChildren + ", items=" + items + "]";
	}

	
}
