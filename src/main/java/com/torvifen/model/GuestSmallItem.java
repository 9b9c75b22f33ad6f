/*
 * Holds one customer as nineteen independent String fields with no behaviour beyond get and set.
 * Every field is null until set, and no field is checked or converted. Some fields only have
 * setters, so they can be stored but not read back through this class.
 */
package com.torvifen.model;

/**
 * 一名客户
 */
public class GuestSmallItem {

	/**
	 * uid is the value other lists in this package also carry as uid, so the same String can join
	 * entries across them.
	 */
	private String uid;
	private String source;
	private String notice;
	/**
	 * modelname, log, modelid, num and regtype have setters but no getters here.
	 */
	private String modelname;
	private String addtime;
	/**
	 * isread is kept as text, not a boolean, so any check on it compares Strings.
	 */
	private String isread;
	private String name;
	private String remarks;
	private String faceurl;
	private String log;
	private String customerType;
	private String modelid;
	/**
	 * tel is a plain String with no format enforced; an empty or null value passes through
	 * unchanged.
	 */
	private String tel;
	private String num;
	private String chepai;
	/**
	 * chepai, baoyang, xubao and regdate each have both a getter and a setter and are independent
	 * of every other field.
	 */
	private String baoyang;
	private String xubao;
	private String regdate;
	private String regtype;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public void setModelname(String modelname) {
		this.modelname = modelname;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getCustomerType() {
		return customerType;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public void setModelid(String modelid) {
		this.modelid = modelid;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getChepai() {
		return chepai;
	}

	public void setChepai(String chepai) {
		this.chepai = chepai;
	}

	public String getBaoyang() {
		return baoyang;
	}

	public void setBaoyang(String baoyang) {
		this.baoyang = baoyang;
	}

	public String getXubao() {
		return xubao;
	}

	public void setXubao(String xubao) {
		this.xubao = xubao;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public void setRegtype(String regtype) {
		this.regtype = regtype;
	}
}
