/*
 * Wraps a list of ChatBackItem rows and a nested SystemReturn in a response object. The list is
 * public and starts empty, and setItems can replace it, including with null.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class ChatBackReturn extends SystemReturn {

	public ArrayList<ChatBackItem> items = new ArrayList<ChatBackItem>();

	private SystemReturn sys;

	public ArrayList<ChatBackItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<ChatBackItem> items) {
		this.items = items;
	}

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}




	

	
}
