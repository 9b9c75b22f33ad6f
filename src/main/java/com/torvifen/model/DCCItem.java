/*
 * Serializable group holder whose items travel with it. The list is an ArrayList and DCCSmallItem
 * is also Serializable, so a whole group can be placed in an extra.
 */
package com.torvifen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 顾问分组（DCC / SA），items 为组内顾问
 */
public class DCCItem implements Serializable {

	private String title;
	/**
	 * Created empty with the object and returned directly by getItems, so callers fill it in
	 * place; it is never null at the start.
	 */
	private List<DCCSmallItem> items = new ArrayList<DCCSmallItem>();
	/**
	 * The group carries its own advid, name, nickName, wface and statis, the same fields as
	 * DCCSmallItem, kept separate from its items.
	 */
	private String advid;
	private String name;
	private String nickName;
	private String wface;
	private String statis;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<DCCSmallItem> getItems() {
		return items;
	}

	public String getAdvid() {
		return advid;
	}

	public void setAdvid(String advid) {
		this.advid = advid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getWface() {
		return wface;
	}

	public void setWface(String wface) {
		this.wface = wface;
	}

	public String getStatis() {
		return statis;
	}

	public void setStatis(String statis) {
		this.statis = statis;
	}
}
