/*
 * Holds one prize or voucher: its id and code, time limits, state fields, price, type id, rules
 * and name. Every value is a string with no parsing. Being Serializable, an instance can be stored
 * with Bundle.putSerializable.
 */
package com.torvifen.model;

import java.io.Serializable;

/**
 * 奖品 / 购物券
 */
public class WinnerSmallItem implements Serializable {

	private String id;
	/**
	 * limittime and receivetime are strings; nothing here compares them or checks whether a
	 * voucher has expired.
	 */
	private String limittime;
	private String receivetime;
	private String code;
	/**
	 * status and lotnum have setters only, so they can be stored but not read through this class;
	 * ustate is the state field that has a getter.
	 */
	private String status;
	private String ustate;
	private String lotnum;
	/**
	 * price is a string here, while WinnerItem keeps its price as an int.
	 */
	private String price;
	private String ptypeid;
	private String rules;
	private String pname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLimittime() {
		return limittime;
	}

	public void setLimittime(String limittime) {
		this.limittime = limittime;
	}

	public String getReceivetime() {
		return receivetime;
	}

	public void setReceivetime(String receivetime) {
		this.receivetime = receivetime;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUstate() {
		return ustate;
	}

	public void setUstate(String ustate) {
		this.ustate = ustate;
	}

	public void setLotnum(String lotnum) {
		this.lotnum = lotnum;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPtypeid() {
		return ptypeid;
	}

	public void setPtypeid(String ptypeid) {
		this.ptypeid = ptypeid;
	}

	public String getRules() {
		return rules;
	}

	public void setRules(String rules) {
		this.rules = rules;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}
}
