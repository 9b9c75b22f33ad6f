/*
 * Holds an after-sale report response: a total, a report status, a creation time, a next time, a
 * list of AfterSaleReportItem rows and a nested SystemReturn. The object only stores values and
 * performs no checks.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class AfterSaleReportReturn extends SystemReturn {
	public int total;
	public int reportStatus;
	/**
	 * maketime is a long while nexttime is a String, so the two times are read and compared
	 * differently.
	 */
	private long maketime;
	public ArrayList<AfterSaleReportItem> items = new ArrayList<AfterSaleReportItem>();
	

	private SystemReturn sys;

	public long getMaketime() {
		return maketime;
	}

	public void setMaketime(long maketime) {
		this.maketime = maketime;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
	private String nexttime;

	public String getNexttime() {
		return nexttime;
	}

	public void setNexttime(String nexttime) {
		this.nexttime = nexttime;
	}

	public int getReportStatus() {
		return reportStatus;
	}

	public void setReportStatus(int reportStatus) {
		this.reportStatus = reportStatus;
	}

	public ArrayList<AfterSaleReportItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<AfterSaleReportItem> items) {
		this.items = items;
	}

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}
	
	/**
	 * Prints only reportStatus, items and sys. total, maketime and nexttime are left out, and sys
	 * appears as its own toString output.
	 */
	@Override
	public String toString() {
		return "AfterSaleReportReturn [reportStatus=" + reportStatus
				+ ", items=" + items + ", sys=" + sys + "]";
	}



	
}
