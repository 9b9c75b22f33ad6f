/*
 * Models the top row of a three-level report tree: its own values, a hasChildren flag and a list
 * of DataSaleReportMidItem children, which in turn hold DataSaleReportSmallItem rows. Some fields
 * are private with accessors and the rest are public, so direct field access and the getters and
 * setters reach the same state.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class DataSaleReportItem {
	// 时间戳
	private String date;

	private String time;

	/**
	 * Reads 0 until set, and nothing in this class restricts the value.
	 */
	private int reportStatus;

	/**
	 * Despite its name this is a String, so callers test its text rather than a boolean.
	 */
	public String isInteger;

	public String id;

	public String name;

	public String unit;

	public String num;

	public String mnum;

	public String task;

	public String ch;

	/**
	 * Set separately from items, and nothing keeps it consistent with whether the list is empty.
	 */
	public boolean hasChildren;

	public ArrayList<DataSaleReportMidItem> items = new ArrayList<DataSaleReportMidItem>();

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

	public int getReportStatus() {
		return reportStatus;
	}

	public void setReportStatus(int reportStatus) {
		this.reportStatus = reportStatus;
	}

	public String getIsInteger() {
		return isInteger;
	}

	public void setIsInteger(String isInteger) {
		this.isInteger = isInteger;
	}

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

	public ArrayList<DataSaleReportMidItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<DataSaleReportMidItem> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		// Leaves out date, time and reportStatus; items is printed through ArrayList.toString,
		// which calls toString on each child, so the output nests the whole subtree.
		return "AfterSaleReportItem [isInteger=" + isInteger + ", id=" + id
				+ ", name=" + name + ", unit=" + unit + ", num=" + num
				+ ", mnum=" + mnum + ", task=" + task + ", ch=" + ch
				+ ", hasChildren=" + hasChildren + ", items=" + items + "]";
	}

}
