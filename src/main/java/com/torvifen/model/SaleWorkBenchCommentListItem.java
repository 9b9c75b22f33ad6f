/*
 * Holds one customer comment or complaint: who wrote it, their car, the text, a satisfaction value
 * and an optional remark, plus several ids. Every field is kept exactly as given, with no parsing
 * or validation here. Being Serializable, an instance can be stored whole with
 * Bundle.putSerializable and read back on another screen.
 */
package com.torvifen.model;

import java.io.Serializable;

/**
 * 客户评价 / 投诉
 */
public class SaleWorkBenchCommentListItem implements Serializable {

	/**
	 * The date is a string; nothing here parses it or checks its format.
	 */
	private String date;
	private String model;
	private String content;
	private String tel;
	private String chepai;
	private String name;
	/**
	 * faceurl is public as well as having accessors, so code can write it directly or through
	 * setFaceurl; both change the same field.
	 */
	public String faceurl;
	private String uid;
	private String type;
	private String id;
	/**
	 * pleased and pleaseString are independent fields; setting one never updates the other.
	 */
	private String pleased;
	private String pleaseString;
	/**
	 * remark and advname may stay null when not set, and the getters then return null.
	 */
	private String remark;
	private String advname;
	private String wid;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getChepai() {
		return chepai;
	}

	public void setChepai(String chepai) {
		this.chepai = chepai;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPleased() {
		return pleased;
	}

	public void setPleased(String pleased) {
		this.pleased = pleased;
	}

	public String getPleaseString() {
		return pleaseString;
	}

	public void setPleaseString(String pleaseString) {
		this.pleaseString = pleaseString;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAdvname() {
		return advname;
	}

	public void setAdvname(String advname) {
		this.advname = advname;
	}

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}
}
