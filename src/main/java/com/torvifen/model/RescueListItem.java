/*
 * Holds one request as twenty-three String fields with plain accessors. Several String fields
 * carry state (cancel, isread, confirm, done, refuse, status), and they are never reconciled with
 * each other. Position is held as longitude, latitude and precision text. wface is public while
 * every other field is private, so it can be read or written directly as well as through its
 * setter.
 */
package com.torvifen.model;

import java.io.Serializable;

/**
 * 救援请求
 */
public class RescueListItem implements Serializable {

	private String id;
	private String uid;
	private String uname;
	private String modelname;
	private String chepai;
	private String address;
	private String phone;
	/**
	 * cancel, confirm, done and refuse are independent text flags; setting one does not clear the
	 * others, so a reader must decide which takes priority.
	 */
	private String cancel;
	private String isread;
	private String estimate;
	/**
	 * dateline, time and estimate are unparsed Strings with no enforced format.
	 */
	private String dateline;
	private String confirm;
	private String done;
	private String trouble;
	private String refuse;
	private String time;
	/**
	 * distance is text and is not computed from longitude and latitude here, so it can disagree
	 * with them.
	 */
	private String distance;
	/**
	 * status is a separate String from the flags above, and no code here derives one from the
	 * other.
	 */
	private String status;
	/**
	 * Because the field is public, code can change wface without calling setWface; there is no
	 * getter, so direct access is the only way to read it.
	 */
	public String wface;
	/**
	 * longitude and latitude are Strings, so using them as coordinates needs parsing that may fail
	 * on null or malformed text.
	 */
	private String longitude;
	private String latitude;
	/**
	 * precision has only a setter here, so it cannot be read back through this class's methods.
	 */
	private String precision;
	private String advname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getModelname() {
		return modelname;
	}

	public void setModelname(String modelname) {
		this.modelname = modelname;
	}

	public String getChepai() {
		return chepai;
	}

	public void setChepai(String chepai) {
		this.chepai = chepai;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCancel() {
		return cancel;
	}

	public void setCancel(String cancel) {
		this.cancel = cancel;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getEstimate() {
		return estimate;
	}

	public void setEstimate(String estimate) {
		this.estimate = estimate;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getConfirm() {
		return confirm;
	}

	public void setConfirm(String confirm) {
		this.confirm = confirm;
	}

	public String getDone() {
		return done;
	}

	public void setDone(String done) {
		this.done = done;
	}

	public String getTrouble() {
		return trouble;
	}

	public void setTrouble(String trouble) {
		this.trouble = trouble;
	}

	public String getRefuse() {
		return refuse;
	}

	public void setRefuse(String refuse) {
		this.refuse = refuse;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setWface(String wface) {
		this.wface = wface;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setPrecision(String precision) {
		this.precision = precision;
	}

	public String getAdvname() {
		return advname;
	}

	public void setAdvname(String advname) {
		this.advname = advname;
	}
}
