/*
 * Holds many values for one response as a plain bean that extends SystemReturn. Callers fill it
 * through the setters and read the same values back through the getters, with no check, conversion
 * or link between fields. Apart from the int hapi and the nested SystemReturn sys, every field is
 * a String, so any numeric text is kept exactly as set and stays null until set.
 */
package com.torvifen.model;

/**
 * Being final, it can't be subclassed. It both inherits SystemReturn's members and holds another
 * SystemReturn in sys, and nothing here copies state between the two.
 */
public final class SaleWorkBenchReturn extends SystemReturn {
	/**
	 * These String fields hold whatever text the setter receives; nothing parses them, so an empty
	 * or non-numeric value passes through unchanged.
	 */
	private String msgnotnum;
	private String wxnotnum;
	private String customers;
	private String dynotnum;
	private String bcnotnum;
	private String xbnotnum;
	private String yxnotnum;
	private String dynum;
	private String bcnum;
	private String comnum;
	private String addcomnum;
	private String pznum;
	private String addpznum;
	/**
	 * sys is a separate SystemReturn reference that stays null until setSys is called, and getSys
	 * hands back that same object.
	 */
	private SystemReturn sys;
	private String noadvid;
	private String tousunum;
	private String addtousunum;
	private String yxtodaynum;
	private String addcustomers;
	/**
	 * hapi is the only primitive field, so it reads 0 rather than null before setHapi runs, and an
	 * unset value looks like a real zero.
	 */
	private int hapi;
	private String revisitnum;//已回访
	private String nosa;//未分配顾客
	private String robasknum;//抢单顾客
	private String tsnum;//失控顾客
	private String xbnum;//续保顾客
	private String yxnum;//意向顾客
	private String gznum;//关注顾客
	private String addgznum;
	/**
	 * carnoHeader is a plain String like the rest and is not derived from any other field.
	 */
	private String carnoHeader;
	
	
	
	
	/**
	 * Each accessor reads or writes only its own field, so call order doesn't matter and setting
	 * one field leaves every other field untouched.
	 */
	public String getRevisitnum() {
		return revisitnum;
	}
	public void setRevisitnum(String revisitnum) {
		this.revisitnum = revisitnum;
	}
	public String getNosa() {
		return nosa;
	}
	public void setNosa(String nosa) {
		this.nosa = nosa;
	}
	public String getRobasknum() {
		return robasknum;
	}
	public void setRobasknum(String robasknum) {
		this.robasknum = robasknum;
	}
	public String getTsnum() {
		return tsnum;
	}
	public void setTsnum(String tsnum) {
		this.tsnum = tsnum;
	}
	public String getXbnum() {
		return xbnum;
	}
	public void setXbnum(String xbnum) {
		this.xbnum = xbnum;
	}
	public String getYxnum() {
		return yxnum;
	}
	public void setYxnum(String yxnum) {
		this.yxnum = yxnum;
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
	public String getCarnoHeader() {
		return carnoHeader;
	}
	public void setCarnoHeader(String carnoHeader) {
		this.carnoHeader = carnoHeader;
	}
	public int getHapi() {
		return hapi;
	}
	/**
	 * There is no range check, so any int, including a negative one, is stored as given.
	 */
	public void setHapi(int hapi) {
		this.hapi = hapi;
	}
	public String getNoadvid() {
		return noadvid;
	}
	public void setNoadvid(String noadvid) {
		this.noadvid = noadvid;
	}
	public String getTousunum() {
		return tousunum;
	}
	public void setTousunum(String tousunum) {
		this.tousunum = tousunum;
	}
	public String getAddtousunum() {
		return addtousunum;
	}
	public void setAddtousunum(String addtousunum) {
		this.addtousunum = addtousunum;
	}
	public String getYxtodaynum() {
		return yxtodaynum;
	}
	public void setYxtodaynum(String yxtodaynum) {
		this.yxtodaynum = yxtodaynum;
	}
	public String getAddcustomers() {
		return addcustomers;
	}
	public void setAddcustomers(String addcustomers) {
		this.addcustomers = addcustomers;
	}
	public String getDynum() {
		return dynum;
	}
	public void setDynum(String dynum) {
		this.dynum = dynum;
	}
	public String getBcnum() {
		return bcnum;
	}
	public void setBcnum(String bcnum) {
		this.bcnum = bcnum;
	}
	public String getComnum() {
		return comnum;
	}
	public void setComnum(String comnum) {
		this.comnum = comnum;
	}
	public String getAddcomnum() {
		return addcomnum;
	}
	public void setAddcomnum(String addcomnum) {
		this.addcomnum = addcomnum;
	}
	public String getPznum() {
		return pznum;
	}
	public void setPznum(String pznum) {
		this.pznum = pznum;
	}
	public String getAddpznum() {
		return addpznum;
	}
	public void setAddpznum(String addpznum) {
		this.addpznum = addpznum;
	}
	public SystemReturn getSys() {
		return sys;
	}
	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}
	public String getMsgnotnum() {
		return msgnotnum;
	}
	public void setMsgnotnum(String msgnotnum) {
		this.msgnotnum = msgnotnum;
	}
	public String getWxnotnum() {
		return wxnotnum;
	}
	public void setWxnotnum(String wxnotnum) {
		this.wxnotnum = wxnotnum;
	}
	public String getCustomers() {
		return customers;
	}
	public void setCustomers(String customers) {
		this.customers = customers;
	}
	public String getDynotnum() {
		return dynotnum;
	}
	public void setDynotnum(String dynotnum) {
		this.dynotnum = dynotnum;
	}
	public String getBcnotnum() {
		return bcnotnum;
	}
	public void setBcnotnum(String bcnotnum) {
		this.bcnotnum = bcnotnum;
	}
	public String getXbnotnum() {
		return xbnotnum;
	}
	public void setXbnotnum(String xbnotnum) {
		this.xbnotnum = xbnotnum;
	}
	public String getYxnotnum() {
		return yxnotnum;
	}
	public void setYxnotnum(String yxnotnum) {
		this.yxnotnum = yxnotnum;
	}
	
}
