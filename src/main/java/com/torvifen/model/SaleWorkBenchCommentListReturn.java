/*
 * Wraps a list of SaleWorkBenchCommentListItem rows with a caller-set total and a nested
 * SystemReturn. items starts empty, and setItems stores the given list itself, so later changes to
 * that list show up here.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class SaleWorkBenchCommentListReturn extends SystemReturn {

	private int total;
	public ArrayList<SaleWorkBenchCommentListItem> items =  new ArrayList<SaleWorkBenchCommentListItem>();
	private SystemReturn sys;
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public ArrayList<SaleWorkBenchCommentListItem> getItems() {
		return items;
	}
	public void setItems(ArrayList<SaleWorkBenchCommentListItem> items) {
		this.items = items;
	}
	public SystemReturn getSys() {
		return sys;
	}
	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}
}
