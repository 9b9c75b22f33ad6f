/*
 * Wraps a list of FeedBackItem entries and a nested SystemReturn, with no logic beyond get and
 * set.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class SendFeedBackReturn extends SystemReturn {
	private SystemReturn sys;
	/**
	 * Starts empty and is never null unless null is set through the setter or the public field.
	 */
	public ArrayList<FeedBackItem> items = new ArrayList<FeedBackItem>();
	
	public ArrayList<FeedBackItem> getItems() {
		return items;
	}
	public void setItems(ArrayList<FeedBackItem> items) {
		this.items = items;
	}
	public SystemReturn getSys() {
		return sys;
	}
	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}
	
	
}
