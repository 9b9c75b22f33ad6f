/*
 * Groups customers under an id and a name: the customers are held in items, which exists from
 * construction. num and contact are stored alongside the list as plain Strings.
 */
package com.torvifen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户分组，items 为组内客户
 */
public class GuestItem {

	private String id;
	/**
	 * num is a String set on its own and never computed from items.size(), so the two can differ.
	 */
	private String num;
	private String name;
	/**
	 * items is never null and has no setter; getItems returns the live list for callers to fill.
	 */
	private List<GuestSmallItem> items = new ArrayList<GuestSmallItem>();
	private String contact;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<GuestSmallItem> getItems() {
		return items;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}
}
