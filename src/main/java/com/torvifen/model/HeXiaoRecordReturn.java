/*
 * Carries one page of records. Each record holds name, number, advname and datetime Strings, and
 * records are added to a list that exists from construction. total is set separately. sys holds a
 * SystemReturn apart from the one this class inherits.
 */
package com.torvifen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 核销记录列表
 */
public class HeXiaoRecordReturn extends SystemReturn {

	private SystemReturn sys;
	/**
	 * This list is never null and has no setter; getItems returns the live list.
	 */
	private List<HeXiaoRecordEnquiryListItem> items = new ArrayList<HeXiaoRecordEnquiryListItem>();
	/**
	 * total is stored as given and stays 0 until set; it is not derived from items.size().
	 */
	private int total;

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public List<HeXiaoRecordEnquiryListItem> getItems() {
		return items;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * This non-static inner class needs an enclosing HeXiaoRecordReturn for each instance.
	 */
	public class HeXiaoRecordEnquiryListItem {

		private String name;
		private String number;
		private String advname;
		private String datetime;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public String getAdvname() {
			return advname;
		}

		public void setAdvname(String advname) {
			this.advname = advname;
		}

		public String getDatetime() {
			return datetime;
		}

		public void setDatetime(String datetime) {
			this.datetime = datetime;
		}
	}
}
