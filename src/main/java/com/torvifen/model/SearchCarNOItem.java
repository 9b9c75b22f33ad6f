/*
 * Holds one brand and its car models. The model list starts empty, and getItems returns the field
 * itself, so models are added straight into it. brandlogo can be set but not read through this
 * class.
 */
package com.torvifen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌，items 为其车型
 */
public class SearchCarNOItem {

	private String brandlogo;
	private String brand;
	private String bname;
	private List<SearchCarNOChildItem> items = new ArrayList<SearchCarNOChildItem>();

	public void setBrandlogo(String brandlogo) {
		this.brandlogo = brandlogo;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getBname() {
		return bname;
	}

	public void setBname(String bname) {
		this.bname = bname;
	}

	public List<SearchCarNOChildItem> getItems() {
		return items;
	}
}
