/*
 * Holds one customer as eighteen independent String fields with getters and setters. No field is
 * parsed or validated, and every field is null until set. said has a setter but no getter.
 * Serializable applies to the whole object because every field is a String.
 */
package com.torvifen.model;

import java.io.Serializable;

/**
 * 客户（经理端各客户列表）
 */
public class ManagerUser implements Serializable {

	/**
	 * said pairs with saname and has only a setter, so only saname can be read back through this
	 * class.
	 */
	private String said;
	private String saname;
	private String customerType;
	private String advname;
	private String name;
	private String dateline;
	/**
	 * phone and tel are two separate fields; setting one leaves the other unchanged, so callers
	 * must read the one that was filled.
	 */
	private String phone;
	/**
	 * paystatus and signstatus are text values rather than booleans or enums, so checks on them
	 * compare Strings and must allow for null.
	 */
	private String paystatus;
	private String signstatus;
	/**
	 * carinfo and model are stored separately, and neither is derived from the other.
	 */
	private String carinfo;
	private String source;
	private String uid;
	private String log;
	private String wface;
	/**
	 * regdate and dateline are unparsed Strings; any date comparison needs a conversion that can
	 * fail on bad text.
	 */
	private String regdate;
	private String model;
	private String tel;
	private String wid;

	public void setSaid(String said) {
		this.said = said;
	}

	public String getSaname() {
		return saname;
	}

	public void setSaname(String saname) {
		this.saname = saname;
	}

	public String getCustomerType() {
		return customerType;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public String getAdvname() {
		return advname;
	}

	public void setAdvname(String advname) {
		this.advname = advname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPaystatus() {
		return paystatus;
	}

	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}

	public String getSignstatus() {
		return signstatus;
	}

	public void setSignstatus(String signstatus) {
		this.signstatus = signstatus;
	}

	public String getCarinfo() {
		return carinfo;
	}

	public void setCarinfo(String carinfo) {
		this.carinfo = carinfo;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getWface() {
		return wface;
	}

	public void setWface(String wface) {
		this.wface = wface;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}
}
