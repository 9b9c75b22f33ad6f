/*
 * Groups customers due for a return visit, kept in items, with a display name, an int itemType and
 * an int count.
 */
package com.torvifen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 回访分组，items 为组内客户
 */
public class GuestVisitItem {

	/**
	 * count defaults to 0 and is never computed from items.size(), so it only changes when
	 * setCount is called.
	 */
	private int count;
	private String name;
	private int itemType;
	/**
	 * The list is never null and has no setter; getItems returns it for in-place filling.
	 */
	private List<GuestVisitSmallItem> items = new ArrayList<GuestVisitSmallItem>();

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public List<GuestVisitSmallItem> getItems() {
		return items;
	}
}
