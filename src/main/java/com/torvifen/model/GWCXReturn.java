/*
 * Carries a list of car-model groups, each an inner entity of String fields. The list exists from
 * construction and is filled in place. Unlike the paged return types, there is no total, so the
 * list size is the only count. sys holds a SystemReturn separate from the inherited one.
 */
package com.torvifen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 顾问的车型分组
 */
public class GWCXReturn extends SystemReturn {

	private SystemReturn sys;
	/**
	 * This list is never null and has no setter; getCheXingList returns the live list for callers
	 * to add to.
	 */
	private List<GWCXEtity> cheXingList = new ArrayList<GWCXEtity>();

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public List<GWCXEtity> getCheXingList() {
		return cheXingList;
	}

	/**
	 * This is a non-static inner class, so instances are created through an enclosing GWCXReturn.
	 */
	public class GWCXEtity {

		/**
		 * count is a String and is not linked to any list size, so callers must parse it before
		 * doing any arithmetic.
		 */
		private String count;
		private String modelid;
		private String name;
		private String ctype;
		private String contact;

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public String getModelid() {
			return modelid;
		}

		public void setModelid(String modelid) {
			this.modelid = modelid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCtype() {
			return ctype;
		}

		public void setCtype(String ctype) {
			this.ctype = ctype;
		}

		public String getContact() {
			return contact;
		}

		public void setContact(String contact) {
			this.contact = contact;
		}
	}
}
