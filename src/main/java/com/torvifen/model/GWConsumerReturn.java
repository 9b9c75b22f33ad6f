/*
 * Carries one page of customer entries. Each entry is an inner object of String fields, and
 * entries are added to a list created with the return object. The page count is kept separately in
 * total, and sys holds a SystemReturn apart from the inherited state. Several entry fields can be
 * set but have no getter here.
 */
package com.torvifen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 顾问的客户列表
 */
public class GWConsumerReturn extends SystemReturn {

	private SystemReturn sys;
	/**
	 * This list is never null and has no setter. getConsumernList returns the same list each time,
	 * so additions made through it are what later readers see.
	 */
	private List<GWConsumernEtityReturn> consumernList = new ArrayList<GWConsumernEtityReturn>();
	/**
	 * total is stored as given and does not track consumernList.size(); it stays 0 until setTotal
	 * is called.
	 */
	private int total;

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public List<GWConsumernEtityReturn> getConsumernList() {
		return consumernList;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * As a non-static inner class, each entry needs an enclosing GWConsumerReturn, as in outer.new
	 * GWConsumernEtityReturn().
	 */
	public class GWConsumernEtityReturn {

		private String addtime;
		private String remarks;
		/**
		 * log, tel, wxname, source and notice have only setters in this class, so code outside it
		 * cannot read them back through its methods.
		 */
		private String log;
		private String tel;
		private String name;
		private String wxname;
		private String wface;
		private String uid;
		private String customerType;
		/**
		 * isread is a String rather than a boolean; its values are compared as text wherever they
		 * are checked.
		 */
		private String isread;
		private String source;
		private String notice;

		public String getAddtime() {
			return addtime;
		}

		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}

		public String getRemarks() {
			return remarks;
		}

		public void setRemarks(String remarks) {
			this.remarks = remarks;
		}

		public void setLog(String log) {
			this.log = log;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setWxname(String wxname) {
			this.wxname = wxname;
		}

		public String getWface() {
			return wface;
		}

		public void setWface(String wface) {
			this.wface = wface;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getCustomerType() {
			return customerType;
		}

		public void setCustomerType(String customerType) {
			this.customerType = customerType;
		}

		public String getIsread() {
			return isread;
		}

		public void setIsread(String isread) {
			this.isread = isread;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public void setNotice(String notice) {
			this.notice = notice;
		}
	}
}
