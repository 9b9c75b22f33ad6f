/*
 * Serializable so that it can sit inside a DCCItem's items list when the group is put into an
 * extra. All five fields are strings with plain accessors and start as null.
 */
package com.torvifen.model;

import java.io.Serializable;

/**
 * 一名顾问
 */
public class DCCSmallItem implements Serializable {

	private String advid;
	private String name;
	private String statis;
	private String nickName;
	private String wface;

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

	public String getStatis() {
		return statis;
	}

	public void setStatis(String statis) {
		this.statis = statis;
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
}
