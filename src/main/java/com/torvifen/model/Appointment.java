/*
 * Holds one appointment record as Serializable strings, with only getters and setters. The class
 * declares no serialVersionUID, so the JVM computes one from the class shape. Adding, removing or
 * retyping a field therefore changes that id, and previously serialized instances then fail to
 * deserialize. Several values appear in more than one form (yydate and yuyuedate, isread and
 * isreadString). Nothing keeps those pairs consistent, so whoever fills the object must set each
 * field it uses.
 */
package com.torvifen.model;

import java.io.Serializable;

public final class Appointment implements Serializable {
	private String name;
	private String wxname;
	private String mark;
	private String log;

	/**
	 * IDs and phone are strings, so leading zeros and non-numeric text are kept exactly as
	 * supplied.
	 */
	private String uid;
	private String phone;
	private String mil;
	private String diqu;
	private String chepai;
	private String id;
	private String advidname;
	private String project;
	private String model;
	private String brand;
	private String yydate;
	private String yytime;
	/**
	 * Independent of yydate and yytime; setting one never updates the others.
	 */
	private String yuyuedate;

	/**
	 * A free-form string; no set of allowed values is enforced.
	 */
	private String status;
	public String getYuyuedate() {
		return yuyuedate;
	}

	public void setYuyuedate(String yuyuedate) {
		this.yuyuedate = yuyuedate;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getYytime() {
		return yytime;
	}

	public void setYytime(String yytime) {
		this.yytime = yytime;
	}



	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * Two separate fields with separate setters; changing isread does not change isreadString.
	 */
	private String isread, isreadString;
	private String faceurl;

	/**
	 * totime and todate are set and read separately from each other and from the yy fields.
	 */
	private String totime, todate;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getMil() {
		return mil;
	}

	public void setMil(String mil) {
		this.mil = mil;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getIsreadString() {
		return isreadString;
	}

	public void setIsreadString(String isreadString) {
		this.isreadString = isreadString;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getYydate() {
		return yydate;
	}

	public void setYydate(String yydate) {
		this.yydate = yydate;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTodate() {
		return todate;
	}

	public void setTodate(String todate) {
		this.todate = todate;
	}

	public String getTotime() {
		return totime;
	}

	public void setTotime(String totime) {
		this.totime = totime;
	}
}
