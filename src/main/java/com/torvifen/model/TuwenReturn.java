/*
 * Holds an article list response. It extends SystemReturn, so it has ret, msg and errorcode
 * itself, and it also keeps a separate SystemReturn in sys. Next to these it holds the article
 * entries and a total count; the list starts empty and is filled through getTuwenEntities, which
 * returns the field itself.
 */
package com.torvifen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文列表
 */
public class TuwenReturn extends SystemReturn {

	private SystemReturn sys;
	private List<TuwenEntity> tuwenEntities = new ArrayList<TuwenEntity>();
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

	public List<TuwenEntity> getTuwenEntities() {
		return tuwenEntities;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * A non-static inner class: each entry needs an enclosing TuwenReturn and is created as
	 * outer.new TuwenEntity(). dateline is a plain string that nothing here parses.
	 */
	public class TuwenEntity {

		private String id;
		private String title;
		private String description;
		private String atype;
		private String dateline;
		private String picurl;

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

		public String getAtype() {
			return atype;
		}

		public void setAtype(String atype) {
			this.atype = atype;
		}

		public String getDateline() {
			return dateline;
		}

		public void setDateline(String dateline) {
			this.dateline = dateline;
		}

		public String getPicurl() {
			return picurl;
		}

		public void setPicurl(String picurl) {
			this.picurl = picurl;
		}
	}
}
