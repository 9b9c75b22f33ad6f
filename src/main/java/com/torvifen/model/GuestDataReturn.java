/*
 * Carries one guest record's values as a response object, adding them to whatever state
 * SystemReturn already holds. Almost every value is stored as a String, so counts, times and flags
 * pass through as text and any parsing is left to the caller; only lastInterflow, wuid and price
 * are numeric. Public fields can be written directly or through their setters, and both ways reach
 * the same storage, while private fields can only be reached through accessors. No accessor
 * checks, trims or converts what it stores or returns.
 */
package com.torvifen.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Default Java serialization writes every non-transient field, so a non-null sys and each
 * FixRecord in items must be serializable too, or writing this object throws
 * NotSerializableException.
 */
public final class GuestDataReturn extends SystemReturn implements
		Serializable {

	/**
	 * Public, so code may assign it directly or call setBcnum; both change the same field and
	 * neither validates the text.
	 */
	public String bcnum;
	public String comnum;
	public String dynum;
	public String status;
	public String customerType;
	/**
	 * Each name in this declaration is its own public String that starts as null, so a response
	 * that never sets one exposes null rather than an empty string.
	 */
	public String id, name, tel, addtime, advisorid, modelid, remarks,
			modelname, wxname, wx_id, xbcount, pzcount, yxcount, diqu,
			couponcount, statusType, qrcode;
	public String source;//数据来源
	/**
	 * Private, unlike most fields here, so it can change only through setHascar.
	 */
	private String hascar;
	public String faceurl, totalrun, jiazhao, phone, lastsafetime, licenstime,
			drivertype, nianjian, xubao, baoyang, baoyangkm, regdate, regtype,
			buytime, frame, chepai;
	public String uid, baoyangtime, nianjiantime;// 保养提醒和年检提醒时间

	/**
	 * Separate from the state inherited from SystemReturn: getSys returns this nested object, not
	 * this instance, and it stays null until setSys is called.
	 */
	private SystemReturn sys;
	// 用户统计
	private String advisorname;
	/**
	 * Kept as a long, so an unset value reads as 0 instead of null.
	 */
	private long lastInterflow;
	private String saname;

	/**
	 * Distinct from logCount below; each has its own getter and setter, and setting one leaves the
	 * other unchanged.
	 */
	private String logcount;
	private String superPrice;; // 是否加收差价
	private String afteruid; // 新车pcuid
	/**
	 * Both ints default to 0, so a value never set through setWuid or setPrice cannot be told
	 * apart from an explicit 0.
	 */
	private int wuid; // 归属
	private int price; // 差额

	private String advidname;
	private String advidid;
	/**
	 * Starts as an empty list, so getItems returns an empty list rather than null unless setItems
	 * is given null.
	 */
	private ArrayList<FixRecord> items = new ArrayList<FixRecord>();
	public String log;
	private String logCount;

	public String getLicenstime() {
		return licenstime;
	}

	public void setLicenstime(String licenstime) {
		this.licenstime = licenstime;
	}

	public String getLastsafetime() {
		return lastsafetime;
	}

	public void setLastsafetime(String lastsafetime) {
		this.lastsafetime = lastsafetime;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getYxcount() {
		return yxcount;
	}

	public void setYxcount(String yxcount) {
		this.yxcount = yxcount;
	}

	public String getXbcount() {
		return xbcount;
	}

	public void setXbcount(String xbcount) {
		this.xbcount = xbcount;
	}

	public String getJiazhao() {
		return jiazhao;
	}

	public void setJiazhao(String jiazhao) {
		this.jiazhao = jiazhao;
	}

	public String getPzcount() {
		return pzcount;
	}

	public void setPzcount(String pzcount) {
		this.pzcount = pzcount;
	}

	public String getTotalrun() {
		return totalrun;
	}

	public void setTotalrun(String totalrun) {
		this.totalrun = totalrun;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getXubao() {
		return xubao;
	}

	public void setXubao(String xubao) {
		this.xubao = xubao;
	}

	public String getBaoyang() {
		return baoyang;
	}

	public void setBaoyang(String baoyang) {
		this.baoyang = baoyang;
	}

	public String getBaoyangkm() {
		return baoyangkm;
	}

	public void setBaoyangkm(String baoyangkm) {
		this.baoyangkm = baoyangkm;
	}

	public String getNianjian() {
		return nianjian;
	}

	public void setNianjian(String nianjian) {
		this.nianjian = nianjian;
	}

	public String getDrivertype() {
		return drivertype;
	}

	public void setDrivertype(String drivertype) {
		this.drivertype = drivertype;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCustomerType() {
		return customerType;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getAdvisorid() {
		return advisorid;
	}

	public void setAdvisorid(String advisorid) {
		this.advisorid = advisorid;
	}

	public String getModelid() {
		return modelid;
	}

	public void setModelid(String modelid) {
		this.modelid = modelid;
	}

	public String getModelname() {
		return modelname;
	}

	public void setModelname(String modelname) {
		this.modelname = modelname;
	}

	public String getWxname() {
		return wxname;
	}

	public void setWxname(String wxname) {
		this.wxname = wxname;
	}

	public String getWx_id() {
		return wx_id;
	}

	public void setWx_id(String wx_id) {
		this.wx_id = wx_id;
	}

	public String getDiqu() {
		return diqu;
	}

	public void setDiqu(String diqu) {
		this.diqu = diqu;
	}

	public String getCouponcount() {
		return couponcount;
	}

	public void setCouponcount(String couponcount) {
		this.couponcount = couponcount;
	}

	public SystemReturn getSys() {
		return sys;
	}

	public void setSys(SystemReturn sys) {
		this.sys = sys;
	}

	public String getAdvisorname() {
		return advisorname;
	}

	public void setAdvisorname(String advisorname) {
		this.advisorname = advisorname;
	}

	public String getSaname() {
		return saname;
	}

	public void setSaname(String saname) {
		this.saname = saname;
	}

	public long getLastInterflow() {
		return lastInterflow;
	}

	/**
	 * Accepts any long, negative values included; nothing limits the range.
	 */
	public void setLastInterflow(long lastInterflow) {
		this.lastInterflow = lastInterflow;
	}

	public String getLogcount() {
		return logcount;
	}

	public void setLogcount(String logcount) {
		this.logcount = logcount;
	}

	public String getSuperPrice() {
		return superPrice;
	}

	public void setSuperPrice(String superPrice) {
		this.superPrice = superPrice;
	}

	public String getAfteruid() {
		return afteruid;
	}

	public void setAfteruid(String afteruid) {
		this.afteruid = afteruid;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getWuid() {
		return wuid;
	}

	public void setWuid(int wuid) {
		this.wuid = wuid;
	}

	public String getStatusType() {
		return statusType;
	}

	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public String getAdvidname() {
		return advidname;
	}

	public void setAdvidname(String advidname) {
		this.advidname = advidname;
	}

	public String getAdvidid() {
		return advidid;
	}

	public void setAdvidid(String advidid) {
		this.advidid = advidid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRegtype() {
		return regtype;
	}

	public void setRegtype(String regtype) {
		this.regtype = regtype;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public String getBuytime() {
		return buytime;
	}

	public void setBuytime(String buytime) {
		this.buytime = buytime;
	}

	public String getFrame() {
		return frame;
	}

	public void setFrame(String frame) {
		this.frame = frame;
	}

	public String getChepai() {
		return chepai;
	}

	public void setChepai(String chepai) {
		this.chepai = chepai;
	}

	/**
	 * Reads logCount; getLogcount reads the separate logcount field, and the two names differ only
	 * in the case of one letter.
	 */
	public String getLogCount() {
		return logCount;
	}

	public void setLogCount(String logCount) {
		this.logCount = logCount;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getHascar() {
		return hascar;
	}

	public void setHascar(String hascar) {
		this.hascar = hascar;
	}

	public String getLog() {
		return log;
	}

	/**
	 * log is also a public field, so this setter is one of two ways to change it.
	 */
	public void setLog(String log) {
		this.log = log;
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

	public String getBaoyangtime() {
		return baoyangtime;
	}

	public void setBaoyangtime(String baoyangtime) {
		this.baoyangtime = baoyangtime;
	}

	public String getNianjiantime() {
		return nianjiantime;
	}

	public void setNianjiantime(String nianjiantime) {
		this.nianjiantime = nianjiantime;
	}

	public String getRevisitRemark() {
		return revisitRemark;
	}

	public void setRevisitRemark(String revisitRemark) {
		this.revisitRemark = revisitRemark;
	}

	/**
	 * Declared after its accessors; Java lets a field appear anywhere in the class body, and
	 * revisitRemark starts as null like the other Strings.
	 */
	private String revisitRemark;

	public String getSelluid() {
		return selluid;
	}

	public void setSelluid(String selluid) {
		this.selluid = selluid;
	}

	private String selluid;
	private String revisitTime;
	private String said; // 同电话的售后顾问id

	public String getSaid() {
		return said;
	}

	public void setSaid(String said) {
		this.said = said;
	}

	public String getRevisitTime() {
		return revisitTime;
	}

	public void setRevisitTime(String revisitTime) {
		this.revisitTime = revisitTime;
	}

	/**
	 * Returns the stored list itself, so a caller that adds or removes FixRecord entries changes
	 * this object directly.
	 */
	public ArrayList<FixRecord> getItems() {
		return items;
	}

	/**
	 * Keeps the caller's list reference without copying it, so later changes made through that
	 * reference show up here; passing null makes getItems return null.
	 */
	public void setItems(ArrayList<FixRecord> items) {
		this.items = items;
	}

}
