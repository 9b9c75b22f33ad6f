/*
 * Carries a list of SearchCarNOItem entries plus uname, frame and a nested SystemReturn, all set
 * and read through plain accessors.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class SearchCarNOReturn extends SystemReturn {
	/**
	 * Starts as an empty list, so it is non-null until null is assigned; being public, it can also
	 * be replaced without the setter.
	 */
	public ArrayList<SearchCarNOItem> items = new ArrayList<SearchCarNOItem>();	
	private SystemReturn sys;
	private String uname;
	private String frame;
	
	public ArrayList<SearchCarNOItem> getItems() {
		return items;
	}
	/**
	 * Stores the given list itself, so later changes to that list show up here.
	 */
	public void setItems(ArrayList<SearchCarNOItem> items) {
		this.items = items;
	}
	public SystemReturn getSys() {
		return sys;
	}
	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getFrame() {
		return frame;
	}
	public void setFrame(String frame) {
		this.frame = frame;
	}
	
	
}
