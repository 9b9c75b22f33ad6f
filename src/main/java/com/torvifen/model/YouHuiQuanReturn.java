/*
 * Holds a coupon list response. It extends SystemReturn, so it has ret, msg and errorcode itself,
 * and it also keeps a separate SystemReturn in sys. Next to these it holds the coupon entries and
 * a total count. The list starts empty and is filled through getYouHuiQuanEntities, which returns
 * the field itself.
 */
package com.torvifen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表
 */
public class YouHuiQuanReturn extends SystemReturn {

	private SystemReturn sys;
	private List<YouHuiQuanEntity> youHuiQuanEntities = new ArrayList<YouHuiQuanEntity>();
	/**
	 * total is set on its own and is not derived from the list size, so it can differ from the
	 * number of entries held.
	 */
	private int total;

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public List<YouHuiQuanEntity> getYouHuiQuanEntities() {
		return youHuiQuanEntities;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * A non-static inner class: each coupon needs an enclosing YouHuiQuanReturn and is created as
	 * outer.new YouHuiQuanEntity().
	 */
	public class YouHuiQuanEntity {

		private String id;
		private String title;
		private String description;
		private String atype;
		private String picurl;
		/**
		 * youxiao, tnum, snum and deadline are raw strings; nothing here parses them as numbers or
		 * dates or relates them to one another.
		 */
		private String youxiao;
		private String tnum;
		private String snum;
		private String deadline;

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

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		/**
		 * atype has a setter only, so it can be stored but not read back through this class.
		 */
		public void setAtype(String atype) {
			this.atype = atype;
		}

		public String getPicurl() {
			return picurl;
		}

		public void setPicurl(String picurl) {
			this.picurl = picurl;
		}

		public String getYouxiao() {
			return youxiao;
		}

		public void setYouxiao(String youxiao) {
			this.youxiao = youxiao;
		}

		public String getTnum() {
			return tnum;
		}

		public void setTnum(String tnum) {
			this.tnum = tnum;
		}

		public String getSnum() {
			return snum;
		}

		public void setSnum(String snum) {
			this.snum = snum;
		}

		public String getDeadline() {
			return deadline;
		}

		public void setDeadline(String deadline) {
			this.deadline = deadline;
		}
	}
}
