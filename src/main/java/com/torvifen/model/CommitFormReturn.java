/*
 * Result holder that extends SystemReturn and also carries a separate SystemReturn in sys.
 */
package com.torvifen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交报表的返回：type、提示内容和已提交的时间
 */
public class CommitFormReturn extends SystemReturn {

	private SystemReturn sys;
	private String content;
	private int type;
	/**
	 * Starts as an empty list and getItems returns the list itself, with no setter, so entries are
	 * added to the returned list in place.
	 */
	private List<FixRecord> items = new ArrayList<FixRecord>();

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<FixRecord> getItems() {
		return items;
	}
}
