/*
 * Holds a report response: a total, a list of AfterDealerReportSatisficeItem rows, three string
 * values (dper, mper, hper) and a nested SystemReturn. It inherits from SystemReturn and also
 * keeps that separate sys reference, so the two are distinct objects. The object only stores
 * values and performs no checks.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class AfterDealerReportSatisficeReturn extends SystemReturn {
	private int total;
	/**
	 * Starts as an empty list, but setItems can replace it with null, so readers cannot assume it
	 * is always non-null.
	 */
	public ArrayList<AfterDealerReportSatisficeItem> items = new ArrayList<AfterDealerReportSatisficeItem>();
	private SystemReturn sys;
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

	/**
	 * These three values are kept as strings, so any numeric use needs parsing by the caller.
	 */
	private String dper;
	private String mper;
	private String hper;
	
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<AfterDealerReportSatisficeItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<AfterDealerReportSatisficeItem> items) {
		this.items = items;
	}

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}
	
	
	
}
