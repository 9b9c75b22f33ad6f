/*
 * Wraps one HeXiaoDetaisEnquiry record and a nested SystemReturn as a response; the enquiry stays
 * null until it is set through the public field or setEnquiry.
 */
package com.torvifen.model;

import java.io.Serializable;

public final class HeXiaoDetaisReturn extends SystemReturn {
	private SystemReturn sys;

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public HeXiaoDetaisEnquiry enquiry;

	public HeXiaoDetaisEnquiry getEnquiry() {
		return enquiry;
	}

	public void setEnquiry(HeXiaoDetaisEnquiry enquiry) {
		this.enquiry = enquiry;
	}

	/**
	 * A non-static inner class, so each instance keeps a hidden reference to an enclosing
	 * HeXiaoDetaisReturn, must be created from one (outer.new HeXiaoDetaisEnquiry()), and when
	 * serialized also writes that enclosing object.
	 */
	public class HeXiaoDetaisEnquiry implements Serializable {
		/**
		 * All eight values are text and start null; none is parsed, so start and end come back
		 * exactly as stored.
		 */
		private String name, desc, start, end, isuse, number, paystatus, usetype;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getStart() {
			return start;
		}

		public void setStart(String start) {
			this.start = start;
		}

		public String getEnd() {
			return end;
		}

		public void setEnd(String end) {
			this.end = end;
		}

		public String getIsuse() {
			return isuse;
		}

		public void setIsuse(String isuse) {
			this.isuse = isuse;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public String getPaystatus() {
			return paystatus;
		}

		public void setPaystatus(String paystatus) {
			this.paystatus = paystatus;
		}

		public String getUsetype() {
			return usetype;
		}

		public void setUsetype(String usetype) {
			this.usetype = usetype;
		}
	}
}
