/*
 * Holds one entry of a sale workbench appointment list as strings plus a long. Every string field
 * is public and also has a getter and setter that only read or replace it, so the two routes leave
 * the same state. The class is final and Serializable; unset strings are null and lastInterflow
 * starts at 0.
 */
package com.torvifen.model;

import java.io.Serializable;

public final class SaleWorkBenchDriveAppointListItem implements Serializable {
	
	public String uid;
	public String id;
	public String des;
	public String advisorname;
	public String prousername;
	public String style;
	public String prousertel;
	/**
	 * Dates and times such as addtime, yuyuedate, yydate, todate and totime are kept as unparsed
	 * strings, so their format is whatever the producer wrote, and nothing here orders or compares
	 * them.
	 */
	public String addtime;
	/**
	 * status and statusString are separate fields; setting one does not update the other, so a
	 * caller that changes status must also set statusString if both are shown.
	 */
	public String status;
	public String remarks;
	public String wxname;
	/**
	 * yuyuedate, yydate and yuyueday are three independent strings; nothing here derives one from
	 * another.
	 */
	public String yuyuedate;
	public String yydate;
	public String faceurl;
	public String name;
	public String totime;
	public String project;
	public String chepai;
	public String todate;
	public String mark;
	public String isread;
	public String model;
	public String mil;
	public String phone;
	public String yuyueday;
	public String statusString;
	public String wid;
	public String advidname;
	public String diqu;
	

	/**
	 * Accessors appear in an order unrelated to the field list, but each touches only its own
	 * field, so their order has no effect.
	 */
	public String getAdvidname() {
		return advidname;
	}
	public void setAdvidname(String advidname) {
		this.advidname = advidname;
	}
	
	
	public String getWid() {
		return wid;
	}
	public void setWid(String wid) {
		this.wid = wid;
	}
	public String getStatusString() {
		return statusString;
	}
	public void setStatusString(String statusString) {
		this.statusString = statusString;
	}
	public String getYuyueday() {
		return yuyueday;
	}
	public void setYuyueday(String yuyueday) {
		this.yuyueday = yuyueday;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getMil() {
		return mil;
	}
	public void setMil(String mil) {
		this.mil = mil;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getIsread() {
		return isread;
	}
	public void setIsread(String isread) {
		this.isread = isread;
	}
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}
	public String getTodate() {
		return todate;
	}
	public void setTodate(String todate) {
		this.todate = todate;
	}
	public String getChepai() {
		return chepai;
	}
	public void setChepai(String chepai) {
		this.chepai = chepai;
	}
	public String getProject() {
		return project;
	}
	public void setProject(String project) {
		this.project = project;
	}
	public String getTotime() {
		return totime;
	}
	public void setTotime(String totime) {
		this.totime = totime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getYuyuedate() {
		return yuyuedate;
	}
	public void setYuyuedate(String yuyuedate) {
		this.yuyuedate = yuyuedate;
	}
	public String getYydate() {
		return yydate;
	}
	public void setYydate(String yydate) {
		this.yydate = yydate;
	}
	public String getFaceurl() {
		return faceurl;
	}
	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}
	
	/**
	 * Setters accept null or empty values without checks, so an id or uid may be missing.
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
	public String getAdvisorname() {
		return advisorname;
	}
	public void setAdvisorname(String advisorname) {
		this.advisorname = advisorname;
	}
	public String getProusername() {
		return prousername;
	}
	public void setProusername(String prousername) {
		this.prousername = prousername;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public String getProusertel() {
		return prousertel;
	}
	public void setProusertel(String prousertel) {
		this.prousertel = prousertel;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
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
	
	/**
	 * Unlike the strings, lastInterflow is private and primitive, so it is reachable only through
	 * its accessors and reads as 0 rather than null when never set.
	 */
	private long lastInterflow;

	public long getLastInterflow() {
		return lastInterflow;
	}
	public void setLastInterflow(long lastInterflow) {
		this.lastInterflow = lastInterflow;
	}
	
}
