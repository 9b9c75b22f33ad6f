/*
 * Holds one row of a sales report: a name, a count with its unit, and two further integers, mnum
 * and mtask. Every field is a plain get/set property with no checks or derived values.
 */
package com.torvifen.model;

/**
 * 销售报表的一项
 */
public class SaleReportItem {

	private int mnum;
	private int mtask;
	private String name;
	private int num;
	private String unit;

	public int getMnum() {
		return mnum;
	}

	public void setMnum(int mnum) {
		this.mnum = mnum;
	}

	public int getMtask() {
		return mtask;
	}

	public void setMtask(int mtask) {
		this.mtask = mtask;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
