/*
 * Carries one page of entries, each an inner object of String fields. Entries go into a list
 * created with the return object, and the page count is kept in an int total that is separate from
 * that list. sys holds a SystemReturn next to the inherited state.
 */
package com.torvifen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动报名列表
 */
public class JKBMReturn extends SystemReturn {

	private SystemReturn sys;
	/**
	 * This list is never null and has no setter; getJkbmEntities returns the live list for callers
	 * to fill.
	 */
	private List<JKBMEntity> jkbmEntities = new ArrayList<JKBMEntity>();
	/**
	 * This int total belongs to the page and stays 0 until setTotal is called. It is unrelated to
	 * the String total inside each entity.
	 */
	private int total;

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public List<JKBMEntity> getJkbmEntities() {
		return jkbmEntities;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * This is a non-static inner class, so each entity needs an enclosing JKBMReturn. Inside it,
	 * total refers to the entity's own String field, not the outer int.
	 */
	public class JKBMEntity {

		private String id;
		private String title;
		private String picurl;
		/**
		 * stotal and total are both Strings and are set independently; neither is checked against
		 * the other, so parse them before comparing.
		 */
		private String stotal;
		private String signend;
		private String youxiao;
		private String description;
		private String total;
		/**
		 * atype has only a setter here, so it can be stored but not read back through this class.
		 */
		private String atype;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPicurl() {
			return picurl;
		}

		public void setPicurl(String picurl) {
			this.picurl = picurl;
		}

		public String getStotal() {
			return stotal;
		}

		public void setStotal(String stotal) {
			this.stotal = stotal;
		}

		public String getSignend() {
			return signend;
		}

		public void setSignend(String signend) {
			this.signend = signend;
		}

		public String getYouxiao() {
			return youxiao;
		}

		public void setYouxiao(String youxiao) {
			this.youxiao = youxiao;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getTotal() {
			return total;
		}

		public void setTotal(String total) {
			this.total = total;
		}

		public void setAtype(String atype) {
			this.atype = atype;
		}
	}
}
