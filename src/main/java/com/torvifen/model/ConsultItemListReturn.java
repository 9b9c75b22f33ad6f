/*
 * Result holder extending SystemReturn; total is a plain int set on its own, so it need not equal
 * the size of items.
 */
package com.torvifen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 续保询价列表
 */
public class ConsultItemListReturn extends SystemReturn {

	private SystemReturn sys;
	private int total;
	/**
	 * Never null: it starts empty, and getItems returns this same list for filling.
	 */
	private List<ConsultItem> items = new ArrayList<ConsultItem>();

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<ConsultItem> getItems() {
		return items;
	}
}
