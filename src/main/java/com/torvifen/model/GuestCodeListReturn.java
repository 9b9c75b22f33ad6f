/*
 * Returns a list of GuestCodeListItem rows with a total count and a nested SystemReturn kept apart
 * from the inherited fields.
 */
package com.torvifen.model;

import java.util.ArrayList;

/**
 * 访客二维码列表
 * 
 */
public final class GuestCodeListReturn extends SystemReturn {

	/**
	 * Set by the caller and not derived from items.size().
	 */
	private int total;

	public ArrayList<GuestCodeListItem> items = new ArrayList<GuestCodeListItem>();

	private SystemReturn sys;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<GuestCodeListItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<GuestCodeListItem> items) {
		this.items = items;
	}

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

}
