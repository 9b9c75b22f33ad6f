/*
 * Carries a list of WinnerItem entries, a total and a nested SystemReturn.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class WinnerReturn extends SystemReturn {

	/**
	 * total is set on its own and is not kept in step with items.size(), and both fields are
	 * public, so either can change without the setters.
	 */
	public int total;
	public ArrayList<WinnerItem> items = new ArrayList<WinnerItem>();
	
	private SystemReturn sys;
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public ArrayList<WinnerItem> getItems() {
		return items;
	}
	public void setItems(ArrayList<WinnerItem> items) {
		this.items = items;
	}
	public SystemReturn getSys() {
		return sys;
	}
	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}
	
}
