/*
 * Bundles a list of SaleWorkBenchPriceEnquiryListItem entries with a total count and a nested
 * SystemReturn. The total is set on its own and may differ from items.size(). items begins as an
 * empty list, and setItems keeps the caller's list rather than a copy.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class SaleWorkBenchPriceEnquiryListReturn extends SystemReturn {

	private int total;
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> items =  new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	private SystemReturn sys;
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> getItems() {
		return items;
	}
	public void setItems(ArrayList<SaleWorkBenchPriceEnquiryListItem> items) {
		this.items = items;
	}
	public SystemReturn getSys() {
		return sys;
	}
	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}
}
