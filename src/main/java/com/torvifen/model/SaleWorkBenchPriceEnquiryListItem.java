/*
 * Holds one entry of a sale workbench price enquiry list, mostly as public strings plus two
 * private numeric fields. Each getter returns its field and each setter overwrites it with no
 * parsing or checks, so price and the various dates stay as text in whatever form they were set.
 * The class is final and Serializable; unset strings read as null and the two numeric fields as 0.
 */
package com.torvifen.model;

import java.io.Serializable;

public final class SaleWorkBenchPriceEnquiryListItem implements Serializable {

	public String uid;
	public String id;
	public String des;
	public String addtime;
	public String ask_user_name;
	/**
	 * price is a String, so no arithmetic, rounding or currency handling happens here; a caller
	 * that sums or compares prices must parse it first and handle empty or non-numeric text.
	 */
	public String price;
	public String advisor_name;
	public String ask_user_tel;
	public String status;
	public String remarks;
	public String car_name;
	public String wxname;
	public String diqu;
	public String faceurl;
	public String phone;
	public String daoqiang;
	public String buytime;
	/**
	 * timestamp is text rather than a number, and it is kept apart from addtime, xjdate and
	 * xunjiadate; none of these is derived from another.
	 */
	public String timestamp; 
	public String model;
	public String xjdate;
	public String isread;
	public String xunjiadate;
	public String newcontent;
	public String mark;
	
	
	/**
	 * The fields from chepai to chesun form a further block with plain pass-through accessors, and
	 * each may be null on its own.
	 */
	public String chepai;
	public String contact;
	public String chengyuan;
	public String buji;
	public String safedate;
	public String san;
	public String jiaoqiang;
	public String sanjian;
	public String boli;
	public String chesun;
	/**
	 * isrob is a private int, reachable only through getIsrob and setIsrob; it reads as 0 when
	 * never set, and any int is accepted.
	 */
	private int isrob;
	
	public int getIsrob() {
		return isrob;
	}
	public void setIsrob(int isrob) {
		this.isrob = isrob;
	}

	/**
	 * source is declared after its accessors. Inside a class, methods can use a field whatever its
	 * declaration order, so this behaves the same as declaring it at the top.
	 */
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}

	public String source;
	
	public String getAdvidname() {
		return advidname;
	}
	public void setAdvidname(String advidname) {
		this.advidname = advidname;
	}

	public String advidname;
	
	public String getWid() {
		return wid;
	}
	public void setWid(String wid) {
		this.wid = wid;
	}

	public String wid;
	
	public String getStatusString() {
		return statusString;
	}
	public void setStatusString(String statusString) {
		this.statusString = statusString;
	}

	/**
	 * statusString is not tied to status; each setter changes only its own field, so the two can
	 * disagree unless the caller sets both.
	 */
	public String statusString;
	
	/**
	 * This group is declared together with its accessors, and as elsewhere each accessor maps
	 * one-to-one to the field of the same name.
	 */
	public String ziran;
	public String xinzen;
	public String jinshen;
	public String huahen;
	public String fadongji;
	public String getZiran() {
		return ziran;
	}
	public void setZiran(String ziran) {
		this.ziran = ziran;
	}
	public String getXinzen() {
		return xinzen;
	}
	public void setXinzen(String xinzen) {
		this.xinzen = xinzen;
	}
	public String getJinshen() {
		return jinshen;
	}
	public void setJinshen(String jinshen) {
		this.jinshen = jinshen;
	}
	public String getHuahen() {
		return huahen;
	}
	public void setHuahen(String huahen) {
		this.huahen = huahen;
	}
	public String getFadongji() {
		return fadongji;
	}
	public void setFadongji(String fadongji) {
		this.fadongji = fadongji;
	}
	
	
	/**
	 * The remaining accessors cover the fields declared at the top, in the same order; none has
	 * side effects, so they can be called in any order.
	 */
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getAsk_user_name() {
		return ask_user_name;
	}
	public void setAsk_user_name(String ask_user_name) {
		this.ask_user_name = ask_user_name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getAdvisor_name() {
		return advisor_name;
	}
	public void setAdvisor_name(String advisor_name) {
		this.advisor_name = advisor_name;
	}
	public String getAsk_user_tel() {
		return ask_user_tel;
	}
	public void setAsk_user_tel(String ask_user_tel) {
		this.ask_user_tel = ask_user_tel;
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
	public String getCar_name() {
		return car_name;
	}
	public void setCar_name(String car_name) {
		this.car_name = car_name;
	}
	public String getWxname() {
		return wxname;
	}
	public void setWxname(String wxname) {
		this.wxname = wxname;
	}
	public String getDiqu() {
		return diqu;
	}
	public void setDiqu(String diqu) {
		this.diqu = diqu;
	}
	public String getFaceurl() {
		return faceurl;
	}
	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getDaoqiang() {
		return daoqiang;
	}
	public void setDaoqiang(String daoqiang) {
		this.daoqiang = daoqiang;
	}
	public String getBuytime() {
		return buytime;
	}
	public void setBuytime(String buytime) {
		this.buytime = buytime;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getXjdate() {
		return xjdate;
	}
	public void setXjdate(String xjdate) {
		this.xjdate = xjdate;
	}
	public String getIsread() {
		return isread;
	}
	public void setIsread(String isread) {
		this.isread = isread;
	}
	public String getXunjiadate() {
		return xunjiadate;
	}
	public void setXunjiadate(String xunjiadate) {
		this.xunjiadate = xunjiadate;
	}
	public String getNewcontent() {
		return newcontent;
	}
	public void setNewcontent(String newcontent) {
		this.newcontent = newcontent;
	}
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}
	
	
	public String getChepai() {
		return chepai;
	}
	public void setChepai(String chepai) {
		this.chepai = chepai;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getChengyuan() {
		return chengyuan;
	}
	public void setChengyuan(String chengyuan) {
		this.chengyuan = chengyuan;
	}
	public String getBuji() {
		return buji;
	}
	public void setBuji(String buji) {
		this.buji = buji;
	}
	public String getSafedate() {
		return safedate;
	}
	public void setSafedate(String safedate) {
		this.safedate = safedate;
	}
	public String getSan() {
		return san;
	}
	public void setSan(String san) {
		this.san = san;
	}
	public String getJiaoqiang() {
		return jiaoqiang;
	}
	public void setJiaoqiang(String jiaoqiang) {
		this.jiaoqiang = jiaoqiang;
	}
	public String getSanjian() {
		return sanjian;
	}
	public void setSanjian(String sanjian) {
		this.sanjian = sanjian;
	}
	public String getBoli() {
		return boli;
	}
	public void setBoli(String boli) {
		this.boli = boli;
	}
	public String getChesun() {
		return chesun;
	}
	public void setChesun(String chesun) {
		this.chesun = chesun;
	}
	
	/**
	 * lastInterflow is a private long that defaults to 0, so through getLastInterflow an unset
	 * value cannot be told apart from a set 0.
	 */
	private long lastInterflow;
	
	public long getLastInterflow() {
		return lastInterflow;
	}
	public void setLastInterflow(long lastInterflow) {
		this.lastInterflow = lastInterflow;
	}	
	
	
}
