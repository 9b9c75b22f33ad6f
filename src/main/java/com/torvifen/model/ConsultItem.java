/*
 * Carries one consultation record as a flat set of String fields, each with a plain getter and
 * setter. Callers fill it one field at a time and read it back. Nothing is computed, converted or
 * checked here, so dates, flags and status codes all go in and come out as raw text. The class is
 * final and Serializable, and since it has only the implicit constructor, every field starts as
 * null until its setter runs.
 */
package com.torvifen.model;

import java.io.Serializable;

/**
 * 咨询消息类
 *
 */
public final class ConsultItem implements Serializable {
	/**
	 * Held as text with no format or uniqueness check, and nothing here ties it to uid, so the two
	 * are set and read separately.
	 */
	private String id;

	private String uid;

	private String model;

	private String faceurl;

	private String wxname;

	private String diqu;

	private String log;

	/**
	 * Like the other date fields below, this is an unparsed String, so ordering or comparing dates
	 * is left to the caller, and null means it was never set.
	 */
	private String buytime;// 购买时间

	private String mark;

	private String name;// 客户姓名

	private String jiaoqiang;// 交强险到期

	private String san;// 三者险到期

	private String chengyuan;// 承运险到期

	private String chesun;// 车损险到期

	private String daoqiang;// 盗抢险到期

	private String boli;// 玻璃险到期

	private String buji;// 不计免赔

	private String phone;

	private String newcontent;// 天天分析推荐险种

	private String sanjian;// 三缺一

	private String ziran;// 自燃险

	private String xinzen;// 新增设备险

	private String jinshen;// 精神损失险

	private String huahen;// 车身划痕

	private String fadongji;// 发动机涉水险

	/**
	 * This is a String, not a boolean, so callers compare text and must treat null as its own
	 * case.
	 */
	private String isread;// 客户是否已读

	/**
	 * The setter accepts any string, so a value outside the listed codes, or null, is stored as
	 * is, and code that branches on status must handle both.
	 */
	private String status;// quxiao手动取消 untreated未处理 wei没报名;dateover过期;succeed成功;fail失败

	/**
	 * xunjiadate, xjdate and xjtime are three separate fields, and no setter keeps them in step.
	 */
	private String xunjiadate;

	private String advidname;

	private String xjdate;

	private String xjtime;

	private String chepai;

	private String safedate;

	private String contact;

	/**
	 * Returns the stored reference directly; every getter here returns null until its matching
	 * setter has run.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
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

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getBuytime() {
		return buytime;
	}

	public void setBuytime(String buytime) {
		this.buytime = buytime;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJiaoqiang() {
		return jiaoqiang;
	}

	public void setJiaoqiang(String jiaoqiang) {
		this.jiaoqiang = jiaoqiang;
	}

	public String getSan() {
		return san;
	}

	public void setSan(String san) {
		this.san = san;
	}

	public String getChengyuan() {
		return chengyuan;
	}

	public void setChengyuan(String chengyuan) {
		this.chengyuan = chengyuan;
	}

	public String getChesun() {
		return chesun;
	}

	public void setChesun(String chesun) {
		this.chesun = chesun;
	}

	public String getDaoqiang() {
		return daoqiang;
	}

	public void setDaoqiang(String daoqiang) {
		this.daoqiang = daoqiang;
	}

	public String getBoli() {
		return boli;
	}

	public void setBoli(String boli) {
		this.boli = boli;
	}

	public String getBuji() {
		return buji;
	}

	public void setBuji(String buji) {
		this.buji = buji;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNewcontent() {
		return newcontent;
	}

	public void setNewcontent(String newcontent) {
		this.newcontent = newcontent;
	}

	public String getSanjian() {
		return sanjian;
	}

	public void setSanjian(String sanjian) {
		this.sanjian = sanjian;
	}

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

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Overwrites the previous status without checking it against the codes in the field's comment.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getXunjiadate() {
		return xunjiadate;
	}

	public void setXunjiadate(String xunjiadate) {
		this.xunjiadate = xunjiadate;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAdvidname() {
		return advidname;
	}

	public void setAdvidname(String advidname) {
		this.advidname = advidname;
	}

	public String getXjdate() {
		return xjdate;
	}

	public void setXjdate(String xjdate) {
		this.xjdate = xjdate;
	}

	public String getXjtime() {
		return xjtime;
	}

	public void setXjtime(String xjtime) {
		this.xjtime = xjtime;
	}

	public String getChepai() {
		return chepai;
	}

	public void setChepai(String chepai) {
		this.chepai = chepai;
	}

	public String getSafedate() {
		return safedate;
	}

	public void setSafedate(String safedate) {
		this.safedate = safedate;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

}
