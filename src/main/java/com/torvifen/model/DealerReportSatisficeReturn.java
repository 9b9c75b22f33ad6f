/*
 * Carries a list of DealerReportSatisficeItem rows, a total, a nested SystemReturn and three
 * String values: dper, mper and hper.
 */
package com.torvifen.model;

import java.util.ArrayList;

/**
 * 满意度回访
 * 
 */
public final class DealerReportSatisficeReturn extends SystemReturn {

	/**
	 * dper, mper and hper are stored exactly as given; nothing here derives them from items or
	 * total.
	 */
	private String dper;

	private String mper;

	private String hper;

	private int total;

	/**
	 * Starts empty and is public, so callers may fill it directly or replace it through setItems.
	 */
	public ArrayList<DealerReportSatisficeItem> items = new ArrayList<DealerReportSatisficeItem>();

	private SystemReturn sys;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<DealerReportSatisficeItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<DealerReportSatisficeItem> items) {
		this.items = items;
	}

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public String getDper() {
		return dper;
	}

	public void setDper(String dper) {
		this.dper = dper;
	}

	public String getMper() {
		return mper;
	}

	public void setMper(String mper) {
		this.mper = mper;
	}

	public String getHper() {
		return hper;
	}

	public void setHper(String hper) {
		this.hper = hper;
	}

}
