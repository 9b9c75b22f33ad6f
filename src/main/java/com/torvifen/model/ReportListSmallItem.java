/*
 * Holds one measure as name, num, dateline and unit Strings, each null until set. It is
 * Serializable so that it can travel inside a serialized ReportListItem.
 */
package com.torvifen.model;

import java.io.Serializable;

/**
 * 汇报中的一项指标
 */
public class ReportListSmallItem implements Serializable {

	private String name;
	/**
	 * num is text, so summing measures means parsing each value and handling a null or bad string.
	 */
	private String num;
	private String dateline;
	private String unit;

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

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
