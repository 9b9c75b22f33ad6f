/*
 * Holds one row of a sale report as plain strings: a date and time plus a set of counters, most of
 * which come paired with an add-prefixed twin. Each accessor only reads or replaces one field, so
 * nothing here parses, checks or relates the values, and a field never set stays null. The class
 * is final and Serializable, and since all of its state is String it needs no extra handling to
 * serialize.
 */
package com.torvifen.model;

import java.io.Serializable;

public final class SaleReportUserReportItem implements Serializable {

	/**
	 * Fields have package access, so any class in com.torvifen.model can read or write them
	 * directly without the setters; the accessors hold no logic that such direct access would
	 * skip.
	 */
	String date;
	String total;
	String bind;
	String reg;
	String unbind;
	/**
	 * Each add-prefixed field mirrors one of total, bind, reg and unbind, but nothing in this
	 * class computes one from the other or keeps them consistent, so a caller must set both.
	 */
	String addtotal;
	String addbind;
	String addreg;
	String addunbind;
	
	String xbnum;//续保
	String addxbnum;
	String yynum;
	String addyynum;
	/**
	 * Getters return the stored reference and setters store the argument as given, with no
	 * trimming, number check or null guard, so null or empty strings pass straight through.
	 */
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getBind() {
		return bind;
	}
	public void setBind(String bind) {
		this.bind = bind;
	}
	public String getReg() {
		return reg;
	}
	public void setReg(String reg) {
		this.reg = reg;
	}
	public String getUnbind() {
		return unbind;
	}
	public void setUnbind(String unbind) {
		this.unbind = unbind;
	}
	public String getAddtotal() {
		return addtotal;
	}
	public void setAddtotal(String addtotal) {
		this.addtotal = addtotal;
	}
	public String getAddbind() {
		return addbind;
	}
	public void setAddbind(String addbind) {
		this.addbind = addbind;
	}
	public String getAddreg() {
		return addreg;
	}
	public void setAddreg(String addreg) {
		this.addreg = addreg;
	}
	public String getAddunbind() {
		return addunbind;
	}
	public void setAddunbind(String addunbind) {
		this.addunbind = addunbind;
	}
	public String getXbnum() {
		return xbnum;
	}
	public void setXbnum(String xbnum) {
		this.xbnum = xbnum;
	}
	public String getYynum() {
		return yynum;
	}
	public void setYynum(String yynum) {
		this.yynum = yynum;
	}
	public String getAddxbnum() {
		return addxbnum;
	}
	public void setAddxbnum(String addxbnum) {
		this.addxbnum = addxbnum;
	}
	public String getAddyynum() {
		return addyynum;
	}
	public void setAddyynum(String addyynum) {
		this.addyynum = addyynum;
	}
	
	String tusers;
	String addtusers;
	/**
	 * time is kept beside date as a separate string; the two are never combined or compared here.
	 */
	String time;
	public String getTusers() {
		return tusers;
	}
	public void setTusers(String tusers) {
		this.tusers = tusers;
	}
	public String getAddtusers() {
		return addtusers;
	}
	public void setAddtusers(String addtusers) {
		this.addtusers = addtusers;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	/**
	 * Another group of counts follows the same pairing rule: customers, ausers and cusers each
	 * have an add-prefixed twin that is set on its own.
	 */
	String customers;
	String ausers;
	String cusers;
	String addcustomers;
	String addausers;
	String addcusers;
	public String getCustomers() {
		return customers;
	}
	public void setCustomers(String customers) {
		this.customers = customers;
	}
	public String getAusers() {
		return ausers;
	}
	public void setAusers(String ausers) {
		this.ausers = ausers;
	}
	public String getCusers() {
		return cusers;
	}
	public void setCusers(String cusers) {
		this.cusers = cusers;
	}
	public String getAddcustomers() {
		return addcustomers;
	}
	public void setAddcustomers(String addcustomers) {
		this.addcustomers = addcustomers;
	}
	public String getAddausers() {
		return addausers;
	}
	public void setAddausers(String addausers) {
		this.addausers = addausers;
	}
	public String getAddcusers() {
		return addcusers;
	}
	public void setAddcusers(String addcusers) {
		this.addcusers = addcusers;
	}
	
	/**
	 * These five counts pair with the five add-prefixed fields below, so a row holds up to ten
	 * strings for this group, any of which may be null.
	 */
	String bcnum;
	String dynum;
	String comnum;
	String prnum;
	String nsnum;
	String addbcnum;
	
	String adddynum;
	String addcomnum;
	String addprnum;
	String addnsnum;
	
	
	public String getBcnum() {
		return bcnum;
	}
	public void setBcnum(String bcnum) {
		this.bcnum = bcnum;
	}
	public String getDynum() {
		return dynum;
	}
	public void setDynum(String dynum) {
		this.dynum = dynum;
	}
	public String getComnum() {
		return comnum;
	}
	public void setComnum(String comnum) {
		this.comnum = comnum;
	}
	public String getPrnum() {
		return prnum;
	}
	public void setPrnum(String prnum) {
		this.prnum = prnum;
	}
	public String getNsnum() {
		return nsnum;
	}
	public void setNsnum(String nsnum) {
		this.nsnum = nsnum;
	}
	public String getAddbcnum() {
		return addbcnum;
	}
	public void setAddbcnum(String addbcnum) {
		this.addbcnum = addbcnum;
	}
	public String getAdddynum() {
		return adddynum;
	}
	public void setAdddynum(String adddynum) {
		this.adddynum = adddynum;
	}
	public String getAddcomnum() {
		return addcomnum;
	}
	public void setAddcomnum(String addcomnum) {
		this.addcomnum = addcomnum;
	}
	public String getAddprnum() {
		return addprnum;
	}
	public void setAddprnum(String addprnum) {
		this.addprnum = addprnum;
	}
	public String getAddnsnum() {
		return addnsnum;
	}
	public void setAddnsnum(String addnsnum) {
		this.addnsnum = addnsnum;
	}
	
	
	/**
	 * wxnum and addwxnum close the class as one more independent pair with the same pass-through
	 * accessors.
	 */
	String wxnum;
	String addwxnum;
	public String getWxnum() {
		return wxnum;
	}
	public void setWxnum(String wxnum) {
		this.wxnum = wxnum;
	}
	public String getAddwxnum() {
		return addwxnum;
	}
	public void setAddwxnum(String addwxnum) {
		this.addwxnum = addwxnum;
	}
	
	
	
	
}
