/*
 * Carries a flat set of text figures, a list of PerformanceItem rows, a report time and a nested
 * SystemReturn as one response. Most figures come in pairs such as dynum and dyaddnum or xbnum and
 * addxbnum, but each member of a pair is set on its own and nothing computes one from the other.
 * Every String starts null and every value passes through its accessors unchanged, so formatting
 * and parsing rest with whoever fills or reads the object.
 */
package com.torvifen.model;

import java.util.ArrayList;

public final class IndexSaleManagerMainReturn extends SystemReturn {
	/**
	 * These private Strings are declared together and each has its own getter and setter; because
	 * they are text, a figure such as precent is returned exactly as the producer wrote it, with
	 * no numeric rounding or range check.
	 */
	private String dynum, dyaddnum, bcnum, bcaddnum, chezhu, addchezhu, tousu,
			nosa, addnosa, precent, addchacom, xbnum, addxbnum, yxnum,
			addyxnum, gznum, addgznum, customer, husers, advusers,
			addcustomer, addhusers, addadvusers;
	/**
	 * The only public field here and the only one that starts non-null; getItems returns this live
	 * list, and setItems swaps in the caller's list without copying.
	 */
	public ArrayList<PerformanceItem> items = new ArrayList<PerformanceItem>();
	private String sper;// 用户评分
	/**
	 * Separate from the inherited SystemReturn state; getSys returns null until setSys is called.
	 */
	private SystemReturn sys;
	private String reporttime;// 时间
	private String comaddnum;// 直销拨出数量

	public String getComaddnum() {
		return comaddnum;
	}

	public void setComaddnum(String comaddnum) {
		this.comaddnum = comaddnum;
	}

	public ArrayList<PerformanceItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<PerformanceItem> items) {
		this.items = items;
	}

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public String getReporttime() {
		return reporttime;
	}

	public void setReporttime(String reporttime) {
		this.reporttime = reporttime;
	}

	public String getChezhu() {
		return chezhu;
	}

	public void setChezhu(String chezhu) {
		this.chezhu = chezhu;
	}

	public String getAddchezhu() {
		return addchezhu;
	}

	public void setAddchezhu(String addchezhu) {
		this.addchezhu = addchezhu;
	}

	public String getTousu() {
		return tousu;
	}

	public void setTousu(String tousu) {
		this.tousu = tousu;
	}

	public String getNosa() {
		return nosa;
	}

	public void setNosa(String nosa) {
		this.nosa = nosa;
	}

	public String getAddnosa() {
		return addnosa;
	}

	public void setAddnosa(String addnosa) {
		this.addnosa = addnosa;
	}

	public String getPrecent() {
		return precent;
	}

	public void setPrecent(String precent) {
		this.precent = precent;
	}

	/**
	 * addchacom has no unprefixed partner field here, unlike most add-named figures.
	 */
	public String getAddchacom() {
		return addchacom;
	}

	public void setAddchacom(String addchacom) {
		this.addchacom = addchacom;
	}

	public String getXbnum() {
		return xbnum;
	}

	public void setXbnum(String xbnum) {
		this.xbnum = xbnum;
	}

	public String getAddxbnum() {
		return addxbnum;
	}

	public void setAddxbnum(String addxbnum) {
		this.addxbnum = addxbnum;
	}

	public String getYxnum() {
		return yxnum;
	}

	public void setYxnum(String yxnum) {
		this.yxnum = yxnum;
	}

	public String getAddyxnum() {
		return addyxnum;
	}

	public void setAddyxnum(String addyxnum) {
		this.addyxnum = addyxnum;
	}

	public String getGznum() {
		return gznum;
	}

	public void setGznum(String gznum) {
		this.gznum = gznum;
	}

	public String getAddgznum() {
		return addgznum;
	}

	public void setAddgznum(String addgznum) {
		this.addgznum = addgznum;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getHusers() {
		return husers;
	}

	public void setHusers(String husers) {
		this.husers = husers;
	}

	public String getAdvusers() {
		return advusers;
	}

	public void setAdvusers(String advusers) {
		this.advusers = advusers;
	}

	public String getAddcustomer() {
		return addcustomer;
	}

	public void setAddcustomer(String addcustomer) {
		this.addcustomer = addcustomer;
	}

	public String getAddhusers() {
		return addhusers;
	}

	public void setAddhusers(String addhusers) {
		this.addhusers = addhusers;
	}

	public String getAddadvusers() {
		return addadvusers;
	}

	public void setAddadvusers(String addadvusers) {
		this.addadvusers = addadvusers;
	}

	public String getDynum() {
		return dynum;
	}

	public void setDynum(String dynum) {
		this.dynum = dynum;
	}

	public String getDyaddnum() {
		return dyaddnum;
	}

	public void setDyaddnum(String dyaddnum) {
		this.dyaddnum = dyaddnum;
	}

	public String getBcnum() {
		return bcnum;
	}

	public void setBcnum(String bcnum) {
		this.bcnum = bcnum;
	}

	public String getBcaddnum() {
		return bcaddnum;
	}

	public void setBcaddnum(String bcaddnum) {
		this.bcaddnum = bcaddnum;
	}

	/**
	 * Returned as stored; no range is enforced on the value.
	 */
	public String getSper() {
		return sper;
	}

	public void setSper(String sper) {
		this.sper = sper;
	}
}
