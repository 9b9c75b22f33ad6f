/*
 * Holds one performance measure as five Strings: name, num, unit, mnum and task. None is computed
 * from another, so any ratio, such as num against task, must be parsed and worked out by the
 * caller.
 */
package com.torvifen.model;

/**
 * 业绩的一项指标
 */
public class PerformanceItem {

	private String name;
	/**
	 * num and mnum are stored as text; a null or non-numeric value is kept as is.
	 */
	private String num;
	private String unit;
	private String mnum;
	private String task;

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

	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}
}
