/*
 * Plain holder for one indicator row. Every value, including the numbers, is kept as a string, so
 * parsing and formatting are left to the code that reads it.
 */
package com.torvifen.model;

/**
 * 售后汇报的一项指标
 */
public class AfterSaleReportSmallItem {

	private String id;
	private String name;
	/**
	 * num and mnum are strings, so an empty or non-numeric value from the source is stored
	 * unchanged.
	 */
	private String num;
	private String isInteger;
	private String unit;
	private String mnum;
	private String task;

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

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setIsInteger(String isInteger) {
		this.isInteger = isInteger;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getMnum() {
		return mnum;
	}

	public void setMnum(String mnum) {
		this.mnum = mnum;
	}

	public void setTask(String task) {
		this.task = task;
	}
}
