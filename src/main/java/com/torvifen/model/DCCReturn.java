/*
 * Holds two DCCItem lists, advItems and dccItems, plus frame, uname and a nested SystemReturn.
 * Both lists start empty.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class DCCReturn extends SystemReturn {

	/**
	 * Public and also returned by getAdvItems, so callers can change the list directly without the
	 * setter.
	 */
	public ArrayList<DCCItem> advItems = new ArrayList<DCCItem>();
	public ArrayList<DCCItem> dccItems = new ArrayList<DCCItem>();
	private SystemReturn sys;
	private String frame;

	private String uname;

	public ArrayList<DCCItem> getAdvItems() {
		return advItems;
	}

	public void setAdvItems(ArrayList<DCCItem> advItems) {
		this.advItems = advItems;
	}

	public ArrayList<DCCItem> getDccItems() {
		return dccItems;
	}

	public void setDccItems(ArrayList<DCCItem> dccItems) {
		this.dccItems = dccItems;
	}

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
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
