/*
 * Serializable data holder for one evaluation entry, so it can be put into an Intent or Bundle
 * extra. Every property is stored exactly as set, with no checks or conversions. All fields start
 * as null except advid, which starts at 0.
 */
package com.torvifen.model;

import java.io.Serializable;

/**
 * 售后满意度回访 / 救援评价条目
 */
public class AfterDealerReportSatisficeItem implements Serializable {

	private String id;
	private String content;
	/**
	 * date and time are separate strings; neither is parsed, and nothing here keeps them
	 * consistent.
	 */
	private String date;
	private String model;
	private String chepai;
	private String level;
	/**
	 * The only numeric field; unlike id and uid, which are strings, it is held as an int.
	 */
	private int advid;
	private String advidname;
	/**
	 * Stored as the raw string it was given; no URL or format check is applied.
	 */
	private String wface;
	private String uid;
	private String uname;
	private String isread;
	private String time;
	/**
	 * phone, address and trouble are free strings taken as given, and may stay null when the
	 * source leaves them out.
	 */
	private String phone;
	private String address;
	private String trouble;
	private String modelname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getChepai() {
		return chepai;
	}

	public void setChepai(String chepai) {
		this.chepai = chepai;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * Takes an int, so a caller holding the value as text must parse it first.
	 */
	public void setAdvid(int advid) {
		this.advid = advid;
	}

	public String getAdvidname() {
		return advidname;
	}

	public void setAdvidname(String advidname) {
		this.advidname = advidname;
	}

	public String getWface() {
		return wface;
	}

	public void setWface(String wface) {
		this.wface = wface;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTrouble() {
		return trouble;
	}

	public void setTrouble(String trouble) {
		this.trouble = trouble;
	}

	public String getModelname() {
		return modelname;
	}

	public void setModelname(String modelname) {
		this.modelname = modelname;
	}
}
