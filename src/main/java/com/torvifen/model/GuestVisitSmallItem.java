/*
 * Holds one customer due for a return visit as six Strings. uid, name, tel and revisit can be read
 * and written, while log and wface have only setters here.
 */
package com.torvifen.model;

/**
 * 待回访的一名客户
 */
public class GuestVisitSmallItem {

	private String uid;
	private String name;
	private String tel;
	private String log;
	/**
	 * revisit is text and is not parsed, so any date logic built on it must convert it first.
	 */
	private String revisit;
	private String wface;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getRevisit() {
		return revisit;
	}

	public void setRevisit(String revisit) {
		this.revisit = revisit;
	}

	public void setWface(String wface) {
		this.wface = wface;
	}
}
