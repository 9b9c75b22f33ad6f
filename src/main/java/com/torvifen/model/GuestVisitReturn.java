/*
 * Pairs a count with a list of GuestVisitItem entries and a nested SystemReturn as a response.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class GuestVisitReturn extends SystemReturn {
	/**
	 * Public and set on its own, so it need not match items.size().
	 */
	public int total;
	public ArrayList<GuestVisitItem> items = new ArrayList<GuestVisitItem>();
	private SystemReturn sys;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<GuestVisitItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<GuestVisitItem> items) {
		this.items = items;
	}

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}
}
