/*
 * Holds one page of a sales report as a list of SaleReportItem rows, which starts empty.
 */
package com.torvifen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售报表的一页
 */
public class SaleReportPage {

	private List<SaleReportItem> items = new ArrayList<SaleReportItem>();

	/**
	 * Returns the field itself rather than a copy, so callers add rows straight into this page.
	 */
	public List<SaleReportItem> getItems() {
		return items;
	}
}
