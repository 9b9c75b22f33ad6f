/*
 * Holds one prize-winner group: the winner's identity fields and a list of WinnerSmallItem prizes.
 * uid, price and itemType are ints, while wid and tel are strings. faceurl and price have setters
 * only, so this class stores them but cannot return them.
 */
package com.torvifen.model;

import java.util.ArrayList;

/**
 * 中奖分组，items 为奖品
 */
public class WinnerItem {

	private String wid;
	private String faceurl;
	private String tel;
	private int uid;
	private String name;
	private int price;
	private int itemType;
	/**
	 * The prize list starts empty, and getItems returns the field itself, so prizes are added
	 * straight into it.
	 */
	private ArrayList<WinnerSmallItem> items = new ArrayList<WinnerSmallItem>();

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public ArrayList<WinnerSmallItem> getItems() {
		return items;
	}
}
