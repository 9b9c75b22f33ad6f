/*
 * Plain data holder for one return-visit entry. Unlike AfterDealerReportSatisficeItem it is not
 * Serializable, so it cannot be passed through putSerializable.
 */
package com.torvifen.model;

/**
 * 满意度回访条目
 */
public class DealerReportSatisficeItem {

	private String name;
	private String content;
	private String date;
	private String model;
	/**
	 * Stored as given, with no format check.
	 */
	private String tel;
	private String uid;
	private String advname;
	/**
	 * pleasedString and pleased are set separately; setting one does not change the other.
	 */
	private String pleasedString;
	private String pleased;
	/**
	 * Stored as the raw string it was given; nothing here checks it or builds it.
	 */
	private String wface;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAdvname() {
		return advname;
	}

	public void setAdvname(String advname) {
		this.advname = advname;
	}

	public String getPleasedString() {
		return pleasedString;
	}

	public void setPleasedString(String pleasedString) {
		this.pleasedString = pleasedString;
	}

	public void setPleased(String pleased) {
		this.pleased = pleased;
	}

	public String getWface() {
		return wface;
	}

	public void setWface(String wface) {
		this.wface = wface;
	}
}
