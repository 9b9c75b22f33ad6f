/*
 * Holds a chat message list response: a total, a list of ChatMessageItem rows and a nested
 * SystemReturn. total is never checked against the list size, and setItems can replace the list.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class ChatMessageListReturn extends SystemReturn {

	private int total;
	public ArrayList<ChatMessageItem> items = new ArrayList<ChatMessageItem>();
	private SystemReturn sys;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<ChatMessageItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<ChatMessageItem> items) {
		this.items = items;
	}

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}


}
