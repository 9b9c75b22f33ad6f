/*
 * Holds a goods list response. It extends SystemReturn, so it has ret, msg and errorcode itself,
 * and it also keeps a separate SystemReturn in sys. Next to these it holds the goods entries and a
 * total count; the list starts empty and is filled through getShangpinEntities, which returns the
 * field itself.
 */
package com.torvifen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表
 */
public class ShangpinReturn extends SystemReturn {

	/**
	 * This nested status is separate from the inherited ret and msg; setting one leaves the other
	 * unchanged.
	 */
	private SystemReturn sys;
	private List<ShangpinEntity> shangpinEntities = new ArrayList<ShangpinEntity>();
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

	public List<ShangpinEntity> getShangpinEntities() {
		return shangpinEntities;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * A non-static inner class: each entry needs an enclosing ShangpinReturn and is created as
	 * outer.new ShangpinEntity(). The price is kept as a string, so any arithmetic must parse it
	 * first.
	 */
	public class ShangpinEntity {

		private String id;
		private String title;
		private String description;
		private String atype;
		private String picurl;
		private String price;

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

		public String getPicurl() {
			return picurl;
		}

		public void setPicurl(String picurl) {
			this.picurl = picurl;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}
	}
}
