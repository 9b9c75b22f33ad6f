/*
 * Holds a list of FeedBackItem entries and a nested SystemReturn, and unlike the list returns
 * beside it, it carries no total count.
 */
package com.torvifen.model;

import java.util.ArrayList;

/**
 * 意见反馈
 * 
 */
public final class FeedBackReturn extends SystemReturn {

	public ArrayList<FeedBackItem> items = new ArrayList<FeedBackItem>();

	private SystemReturn sys;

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
